/*
 * Collects fixed path strings that name app screens and user actions for Google Analytics
 * tracking, and has no behavior of its own: the views come first, then the actions grouped by
 * screen area. Every value starts with "/" and reads like a URL path, so events from one area
 * share a leading segment. A follow-up event, such as a completed purchase or login, extends the
 * path of the event it follows.
 */
package com.tallator.tbm.util.analytics;

/**
 * Contiene constantes con las diferentes "rutas" (paths) de pantallas de la
 * aplicación para llevar a cabo su seguimiento a través de Google Analytics.
 */
public class AnalyticsConstants {

	//
	// VISTAS
	//
	public static final String VIEW_LEAGUE_CREATE = "/league/create";
	public static final String VIEW_LEAGUE_JOIN = "/league/join";
	/**
	 * The basic rules view sits under the league menu path, while the complete rules below use a
	 * top-level "/rules" path, so the two rules views share no prefix.
	 */
	public static final String VIEW_RULES_BASIC = "/league/menu/rules";
	public static final String VIEW_RULES_COMPLETE = "/rules";


	//
	// ACCIONES
	//
	// BETS
	public static final String ACTION_BETS_AD_INTERSTITIAL_OPENED = "/bets/adInterstitialOpened";
	/**
	 * Interstitial ad paths use "adInterstitialOpened" and "adInterstitialShown", distinct from
	 * the plain "adOpened"/"adShown" pair used elsewhere, so both kinds can sit under one screen
	 * prefix, as they do under "/market/" and "/team/".
	 */
	public static final String ACTION_BETS_AD_INTERSTITIAL_SHOWN = "/bets/adInterstitialShown";
	public static final String ACTION_BETS_BET_PLAYER = "/bets/betPlayer";
	public static final String ACTION_BETS_BET_TEAM = "/bets/betTeam";
	/**
	 * Challenge paths are kept apart from the bet paths above, so betting on and challenging the
	 * same kind of target give different events.
	 */
	public static final String ACTION_BETS_CHALLENGE_PLAYER = "/bets/challengePlayer";
	public static final String ACTION_BETS_CHALLENGE_TEAM = "/bets/challengeTeam";
	// CLASSIFICATION
	public static final String ACTION_CLASSIFICATION_AD_OPENED = "/classification/adOpened";
	public static final String ACTION_CLASSIFICATION_AD_SHOWN = "/classification/adShown";
	public static final String ACTION_CLASSIFICATION_VIEW_TEAM = "/classification/viewTeam";
	// CONVERSATIONS
	public static final String ACTION_MESSAGES_SEND = "/conversations/messages/send";
	// HELP
	public static final String ACTION_HELP_FEEDBACK = "/navbar_help/feedback";
	/**
	 * Help actions sit under "/navbar_help/" rather than a "/help" segment, so any grouping of
	 * this area has to match that exact segment.
	 */
	public static final String ACTION_HELP_VOTE = "/navbar_help/vote";
	public static final String ACTION_HELP_FACEBOOK = "/navbar_help/facebook";
	public static final String ACTION_HELP_TWITTER = "/navbar_help/twitter";
	// IAP
	public static final String ACTION_IAP_NO_ADS = "/iap/noAds";
	/**
	 * Each paid item comes as a pair: a base path and a twin that appends "/purchased", for
	 * example "/iap/noAds" and "/iap/noAds/purchased", so the second path always extends the
	 * first.
	 */
	public static final String ACTION_IAP_NO_ADS_PURCHASED = "/iap/noAds/purchased";
	public static final String ACTION_IAP_SIXTH_MAN = "/iap/sixthMan";
	public static final String ACTION_IAP_SIXTH_MAN_PURCHASED = "/iap/sixthMan/purchased";
	public static final String ACTION_IAP_REJECT_CLAUSE = "/iap/rejectClause";
	public static final String ACTION_IAP_REJECT_CLAUSE_PURCHASED = "/iap/rejectClause/purchased";
	public static final String ACTION_IAP_ACCEPT_CLAUSE = "/iap/acceptClause";
	public static final String ACTION_IAP_ACCEPT_CLAUSE_PURCHASED = "/iap/acceptClause/purchased";
	public static final String ACTION_IAP_INCREASE_CLAUSE = "/iap/increaseClause";
	public static final String ACTION_IAP_INCREASE_CLAUSE_PURCHASED = "/iap/increaseClause/purchased";
	public static final String ACTION_IAP_ADD_MONEY = "/iap/addMoney";
	public static final String ACTION_IAP_ADD_MONEY_PURCHASED = "/iap/addMoney/purchased";
	/**
	 * The Twitter variant of adding money has no "/purchased" twin, unlike every other item in
	 * this group.
	 */
	public static final String ACTION_IAP_ADD_MONEY_TWITTER = "/iap/addMoneyTwitter";
	/**
	 * The path is shorter than the name: ONE_LEAGUE becomes "opponentsInfoOne", and ALL_LEAGUES
	 * below becomes "opponentsInfoAll".
	 */
	public static final String ACTION_IAP_SHOW_OPPONENTS_INFO_ONE_LEAGUE = "/iap/opponentsInfoOne";
	public static final String ACTION_IAP_SHOW_OPPONENTS_INFO_ONE_LEAGUE_PURCHASED = "/iap/opponentsInfoOne/purchased";
	public static final String ACTION_IAP_SHOW_OPPONENTS_INFO_ALL_LEAGUES = "/iap/opponentsInfoAll";
	public static final String ACTION_IAP_SHOW_OPPONENTS_INFO_ALL_LEAGUES_PURCHASED = "/iap/opponentsInfoAll/purchased";
	public static final String ACTION_IAP_PLAYER_IN_MARKET_WARNING = "/iap/playerInMarketWarning";
	public static final String ACTION_IAP_PLAYER_IN_MARKET_WARNING_PURCHASED = "/iap/playerInMarketWarning/purchased";
	// INTRO
	public static final String ACTION_INTRO_AD_OPENED = "/intro/adOpened";
	public static final String ACTION_INTRO_AD_SHOWN = "/intro/adShown";
	public static final String ACTION_INTRO_LOGIN_FACEBOOK = "/intro/loginFacebook";
	/**
	 * Both Facebook login outcomes, no email and complete, extend "/intro/loginFacebook", so they
	 * nest under the plain login path.
	 */
	public static final String ACTION_INTRO_LOGIN_FACEBOOK_NO_EMAIL = "/intro/loginFacebook/noEmail";
	public static final String ACTION_INTRO_LOGIN_FACEBOOK_COMPLETE = "/intro/loginFacebook/complete";
	public static final String ACTION_INTRO_REGISTER_COMPLETE = "/intro/register/complete";
	public static final String ACTION_INTRO_REMIND_COMPLETE = "/intro/remind/complete";
	// LEAGUE MENU
	public static final String ACTION_LEAGUE_MENU_AD_OPENED = "/league/menu/adOpened";
	public static final String ACTION_LEAGUE_MENU_AD_SHOWN = "/league/menu/adShown";
	public static final String ACTION_LEAGUE_MENU_AD_INTERSTITIAL_OPENED = "/league/menu/adInterstitialOpened";
	public static final String ACTION_LEAGUE_MENU_AD_INTERSTITIAL_SHOWN = "/league/menu/adInterstitialShown";
	public static final String ACTION_LEAGUE_SHARE = "/league/menu/share";
	public static final String ACTION_LEAGUE_SHARE_WHATSAPP = "/league/menu/share/whatsapp";
	public static final String ACTION_LEAGUE_SHARE_FACEBOOK = "/league/menu/share/facebook";
	public static final String ACTION_LEAGUE_SHARE_FACEBOOK_MESSENGER = "/league/menu/share/facebookMessenger";
	public static final String ACTION_LEAGUE_SHARE_TWITTER = "/league/menu/share/twitter";
	/**
	 * Unlike its siblings, this value ends in "/", which makes it exactly ACTION_LEAGUE_SHARE plus
	 * a slash and a prefix of each named share path above.
	 */
	public static final String ACTION_LEAGUE_SHARE_OTHER = "/league/menu/share/"; // para el resto de alternativas
	// LEAGUE SELECTION
	public static final String ACTION_LEAGUE_SELECTION_AD_OPENED = "/league/myLeagues/adOpened";
	/**
	 * League selection events use the "/league/myLeagues/" segment, which does not match the
	 * constant names.
	 */
	public static final String ACTION_LEAGUE_SELECTION_AD_SHOWN = "/league/myLeagues/adShown";
	// MARKET
	public static final String ACTION_MARKET_AD_INTERSTITIAL_OPENED = "/market/adInterstitialOpened";
	public static final String ACTION_MARKET_AD_INTERSTITIAL_SHOWN = "/market/adInterstitialShown";
	public static final String ACTION_MARKET_AD_OPENED = "/market/adOpened";
	public static final String ACTION_MARKET_AD_SHOWN = "/market/adShown";
	/**
	 * The ordering actions drop the "orderBy" wording, so each path holds only the sort key after
	 * "/market/", for example "/market/position".
	 */
	public static final String ACTION_MARKET_ORDER_BY_PLAYER_POSITION = "/market/position";
	public static final String ACTION_MARKET_ORDER_BY_PLAYER_VALUE = "/market/playerValue";
	/**
	 * Player value, valuation and sale value are three separate sort keys, each with its own path.
	 */
	public static final String ACTION_MARKET_ORDER_BY_PLAYER_VALUATION = "/market/valuation";
	public static final String ACTION_MARKET_ORDER_BY_SALE_VALUE = "/market/saleValue";
	public static final String ACTION_MARKET_ORDER_BY_DATE = "/market/date";
	// NEWS
	public static final String ACTION_NEWS_AD_OPENED = "/news/adOpened";
	public static final String ACTION_NEWS_AD_SHOWN = "/news/adShown";
	public static final String ACTION_NEWS_CREATE_COMPLETE = "/news/create/complete";
	// PLAYER DETAILS
	public static final String ACTION_PLAYER_AD_OPENED = "/playerDetails/adOpened";
	/**
	 * Player detail events use the "/playerDetails/" prefix, although the constant names only say
	 * PLAYER.
	 */
	public static final String ACTION_PLAYER_AD_SHOWN = "/playerDetails/adShown";
	public static final String ACTION_PLAYER_AD_INTERSTITIAL_OPENED = "/playerDetails/adInterstitialOpened";
	public static final String ACTION_PLAYER_AD_INTERSTITIAL_SHOWN = "/playerDetails/adInterstitialShown";
	public static final String ACTION_PLAYER_PUT_ON_SALE = "/playerDetails/putOnSale";
	public static final String ACTION_PLAYER_QUIT_FROM_SALE = "/playerDetails/quitFromSale";
	public static final String ACTION_PLAYER_OFFER_MADE = "/playerDetails/offerMade";
	public static final String ACTION_PLAYER_OFFER_CANCELLED = "/playerDetails/offerCancelled";
	public static final String ACTION_PLAYER_OFFER_ACCEPTED = "/playerDetails/offerAccepted";
	public static final String ACTION_PLAYER_OFFER_REJECTED = "/playerDetails/offerRejected";
	public static final String ACTION_PLAYER_CLAUSE_PAYED = "/playerDetails/clausePayed";
	public static final String ACTION_PLAYER_FIRED = "/playerDetails/fired";
	// SETTINGS
	public static final String ACTION_SETTINGS_SAVE = "/settings/save";
	// TEAM
	public static final String ACTION_TEAM_AD_INTERSTITIAL_OPENED = "/team/adInterstitialOpened";
	public static final String ACTION_TEAM_AD_INTERSTITIAL_SHOWN = "/team/adInterstitialShown";
	public static final String ACTION_TEAM_AD_OPENED = "/team/adOpened";
	public static final String ACTION_TEAM_AD_SHOWN = "/team/adShown";
	public static final String ACTION_TEAM_CONFIRM = "/team/confirm";
	public static final String ACTION_TEAM_TACTIC  = "/team/tactic";
	public static final String ACTION_TEAM_WORKOUT = "/team/workout";
	/**
	 * The completed workout extends "/team/workout", the same way completed purchases and logins
	 * extend their base paths in their groups.
	 */
	public static final String ACTION_TEAM_WORKOUT_COMPLETE = "/team/workout/complete";
	// VOTE DIALOG
	public static final String ACTION_VOTE_DIALOG_DONT_SHOW = "/voteDialog/dontShow";
	/**
	 * The remind-later choice is sent as "/voteDialog/remind", which is shorter than its constant
	 * name.
	 */
	public static final String ACTION_VOTE_DIALOG_REMIND_LATER = "/voteDialog/remind";
	public static final String ACTION_VOTE_DIALOG_VOTE = "/voteDialog/vote";

}
