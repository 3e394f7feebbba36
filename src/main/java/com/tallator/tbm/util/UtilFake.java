package com.tallator.tbm.util;

import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;

/**
 * FAKE_TEAMS must stay declared above FAKE_PLAYERS. Static fields initialise in textual order, and
 * each player factory reads FAKE_TEAMS through getRandomFakeTeam, so it would still be null
 * otherwise.
 */
public class UtilFake {

	// Array con el nombre de algunos equipos ficticios.
	private static final Team[] FAKE_TEAMS = {
			new Team(100, "Los M@cis"),
			new Team(101, "CencTeam"),
			new Team(102, "Eterno segundón"),
			new Team(103, "Pamplonica da penica team"),
			new Team(104, "Naismith school"),
			new Team(105, "Calasparras City"),
			new Team(106, "El retratito lo llevo in my wallet")
	};

	// Array de jugadores ficticios.
	private static final Player[] FAKE_PLAYERS = {
			createFakePlayer1(),
			createFakePlayer2(),
			createFakePlayer3(),
			createFakePlayer4(),
			createFakePlayer5(),
			createFakePlayer6(),
			createFakePlayer7()
	};

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer1() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Alex Franco");
		fakePlayer.setPosition(Player.POSITION_GUARDS);
		// Math.random() is in [0, 1), so with 7 teams the index is 0 to 6. The team is drawn once,
		// at class initialisation, and stays fixed for the life of the process.
		fakePlayer.setTeam(getRandomFakeTeam());
		// Several fake players share this value, so sorting by value gives ties.
		fakePlayer.setValue(123000);
		fakePlayer.setImage("http://www.acb.com/fotos_cara/jugadores/JA62LACB59.jpg");
		// The fake players mix starters and non-starters, so both cases appear in lists.
		fakePlayer.setStarter(true);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer2() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Dani Ortega");
		fakePlayer.setPosition(Player.POSITION_GUARDS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(123000);
		fakePlayer.setImage("http://photos.example/players/fake-player-2.jpg");
		fakePlayer.setStarter(true);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer3() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Rudy Rodríguez");
		fakePlayer.setPosition(Player.POSITION_GUARDS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(875214);
		fakePlayer.setImage("http://www.acb.com/fotos_cara/jugadores/JB68LACB59.jpg");
		fakePlayer.setStarter(false);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer4() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Sergio Reyes");
		fakePlayer.setPosition(Player.POSITION_FORWARDS_AND_CENTERS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(643000);
		fakePlayer.setImage("http://www.acb.com/fotos_cara/jugadores/JA1MLACB59.jpg");
		fakePlayer.setStarter(true);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer5() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Juan Carlos Calderón");
		fakePlayer.setPosition(Player.POSITION_GUARDS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(1143020);
		fakePlayer.setImage("http://www.tiempodehoy.com/var/tiempo/storage/images/media/imagenes-y-videos/jose-manuel-calderon/637930-1-esl-ES/jose-manuel-calderon_detalle_articulo.jpg");
		fakePlayer.setStarter(true);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer6() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Pau Ibaka");
		fakePlayer.setPosition(Player.POSITION_FORWARDS_AND_CENTERS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(123000);
		fakePlayer.setImage("https://pbs.twimg.com/profile_images/514745936073875458/f4jkQ_J-.jpeg");
		fakePlayer.setStarter(true);

		return fakePlayer;
	}

	/**
	 * Creates a fake player.
	 * @return fake player object.
	 */
	private static Player createFakePlayer7() {
		Player fakePlayer = new Player();
		fakePlayer.setName("Juanma Iturriaga");
		fakePlayer.setPosition(Player.POSITION_FORWARDS_AND_CENTERS);
		fakePlayer.setTeam(getRandomFakeTeam());
		fakePlayer.setValue(1289700);
		fakePlayer.setImage("http://www.gestionrestaurantes.com/Solid/images/REVISTA91/Foto15RestaurantTrends._Juanma_Lopez_Iturriaga,_jugador_de_baloncesto_subcampeon_de_Europa.jpg");
		fakePlayer.setStarter(false);

		return fakePlayer;
	}

	/**
	 * It sleeps the current thread for the given time.
	 * @param timeInMilliseconds time to sleep.
	 */
	public static void fakeLoading(long timeInMilliseconds) {
		// Fake loading time.
		try { Thread.sleep(timeInMilliseconds); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	/**
	 * Gets a random fake team.
	 * @return a fake team.
	 */
	private static Team getRandomFakeTeam() {
		// Genero un número pseudoaleatorio entre 0 y el número
		// máximo de team que hay en FAKE_TEAMS.
		int randomNumber = (int)(Math.random() * FAKE_TEAMS.length);

		// Devuelvo el equipo correspondiente.
		return FAKE_TEAMS[randomNumber];
	}

}
