/*
 * Runs the app, under Robolectric with the TestServer rule, through the journey to the league
 * menu. It then checks that the screen names along the way were recorded by the app tracker, and
 * that the last hit carries the logged-in user's id.
 */
package com.tallator.tbm.util.analytics;

import com.tallator.tbm.Journey;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J72: screen views and events reach the tracker under the names of AnalyticsClassMap.properties. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public TestServer server = new TestServer();

    private static List<Map<String, String>> hits() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getTracker(MyApplication.TrackerId.APP_TRACKER)
                .getSentHits();
    }

    @Test
    public void screenViewsAndEventsReachTheTrackerWithTheUser() {
        // getSentHits returns every hit recorded so far, oldest first, so only the hits after this
        // count belong to the journey.
        int before = hits().size();
        Journey.leagueMenu("contada");
        List<Map<String, String>> sent = hits().subList(before, hits().size());

        // &cd is the screen-name parameter that the Tracker merges into each hit after
        // setScreenName.
        List<String> names = sent.stream().map(hit -> hit.get("&cd")).collect(Collectors.toList());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("/intro/login", "/intro/register",
                "/league/myLeagues", "/league/create", "/league/menu", "/league/menu/adShown")));
        String user = String.valueOf(SessionData.getInstance().getUser().getUserId());
        // Only the newest hit is checked for &uid.
        assertEquals(user, sent.get(sent.size() - 1).get("&uid"));
    }
}
