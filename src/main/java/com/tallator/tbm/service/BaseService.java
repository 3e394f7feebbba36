/*
 * Base for service classes. Each subclass sets controller in its constructor, and
 * createUrlForAction joins the base URL, controller, "/" and the action, so "apuestabebasket" with
 * "creaapuesta" gives base + "apuestabebasket/creaapuesta".
 */
package com.tallator.tbm.service;

import com.tallator.tbm.util.ConnectionManager;

public abstract class BaseService {

    private static final String BASE_URL_SERVICE_PRO = "https://www.courtgame.example:8444/bb-ui/remoting/";
    private static final String BASE_URL_SERVICE_TEST = "https://203.0.113.10:8444/bb-ui/remoting/";

    /**
     * Read once at class load, so the property must be set before then to override the default.
     */
    private static final String BASE_URL_SERVICE = System.getProperty("tbm.server.url", BASE_URL_SERVICE_PRO);

    protected ConnectionManager connectionManager = new ConnectionManager();
    protected String controller;

    public BaseService() {
        connectionManager = new ConnectionManager();
    }

    protected String createUrlForAction(String actionName) {
        return BASE_URL_SERVICE + controller + "/" + actionName;
    }

}
