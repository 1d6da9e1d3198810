/*
 * Drives the online menu against GameServerStub. It logs in, first with a wrong and then with the
 * right password, and edits the profile through the MIDlet's forms. It then lists buddies and
 * rankings, makes a request fail, cancels one, and logs out. Each test relies on what earlier ones
 * leave: the login session, the password changed in b_, and the canvas back on screen 12.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online menu against the game server stand-in, one MIDlet for all, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMenuTest {

	static MainMidlet midlet;

	static PokerCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		GameServerStub.start();
		// Posts a login directly so that the account 5550001 with password secret exists before
		// the MIDlet logs in; start() fails unless the reply is '101|200|'.
		assertEquals("101|200|", GameServerStub.post("q=101|5550001|1|Ann|secret|x|c|"));
		canvas = Emulator.toMenu(GameServerStub.url);
		midlet = Emulator.midlet;
	}

	@Test
	public void a_loginRefusesAWrongPasswordThenOpensTheOnlineMenu() throws Exception {
		// A wrong password must keep the game stage at 0 and show the server's text; the right one
		// moves on to stage 2.
		Emulator.login("5550001", "wrong");
		assertTrue(PokerCanvas.errorShown);
		assertEquals("Wrong password.", canvas.errorMessage);
		assertEquals(0, PokerCanvas.gameStage);
		Emulator.login("5550001", "secret");
		assertFalse(PokerCanvas.errorShown);
		assertEquals(2, PokerCanvas.gameStage);
		assertEquals(5000, canvas.bankRoll);
		assertEquals("5550001", canvas.gameData.phoneNumber);
	}

	@Test
	public void b_changeInfoEditsTheProfileAndSaves() throws Exception {
		Emulator.choose(2, 60);
		Emulator.showing("User Info");
		// Commands are fired straight through commandAction on the form in view, instead of
		// through keys.
		midlet.commandAction(midlet.changeNameCommand, midlet.form);
		Emulator.showing("Change Name");
		midlet.inputField.setString("Zed");
		midlet.commandAction(midlet.okCommand, midlet.form);
		Emulator.showing("User Info");
		midlet.commandAction(midlet.changeAvatarCommand, midlet.form);
		Emulator.waitFor(() -> midlet.display.getCurrent() == canvas && PokerCanvas.screenId == 86);
		Emulator.press('6');
		Emulator.press(-21);
		Emulator.showing("User Info");
		midlet.commandAction(midlet.changeAboutCommand, midlet.form);
		Emulator.showing("About Me:");
		midlet.messageBox.setString("Plays C:\\n tight");
		midlet.commandAction(midlet.okCommand, midlet.messageBox);
		Emulator.showing("User Info");
		midlet.commandAction(midlet.changePasswordCommand, midlet.form);
		Emulator.showing("Change Password");
		// The form in view is kept so the wait below can tell when a new form replaces it after
		// the mismatching confirmation.
		Form mismatch = midlet.form;
		changePassword("newpx");
		Emulator.waitFor(() -> midlet.form != mismatch && midlet.display.getCurrent() == midlet.form);
		// The password stays 'secret' because the confirmation 'newpx' did not match 'newpw'.
		assertEquals("the old password is kept", "secret", canvas.pendingPassword);
		changePassword("newpw");
		Emulator.showing("User Info");
		midlet.commandAction(midlet.saveCommand, midlet.form);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12 && !canvas.screenBusy);
		assertFalse(PokerCanvas.errorShown);
		// Reads the profile back with the new password: name Zed, avatar 1 after one press of '6',
		// and the about text. In that text, the single backslash that was typed comes back
		// doubled.
		assertEquals("1002|200|Zed|1|Plays C:\\\\n tight|5000|1|", GameServerStub.post("q=1002|5550001|1|Zed|newpw|x|c|"));
	}

	/**
	 * Fills the old password 'secret', the new one 'newpw' and the given confirmation, then
	 * submits with OK.
	 */
	static void changePassword(String confirm) {
		midlet.passwordField.setString("secret");
		midlet.newPasswordField.setString("newpw");
		midlet.confirmPasswordField.setString(confirm);
		midlet.commandAction(midlet.okCommand, midlet.form);
	}

	@Test
	public void c_findBuddiesDrawsAnEmptyList() throws Exception {
		Emulator.choose(1, 82);
		assertEquals(0, canvas.tableCount);
		// Paints onto an off-screen 176 by 204 image, so drawing an empty list must not throw.
		canvas.paint(Image.createImage(176, 204).getGraphics());
		Emulator.press(-22);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12 && !canvas.screenBusy);
	}

	@Test
	public void c_rankingShowsTheRanksWithTheNewPassword() throws Exception {
		Emulator.choose(3, 51);
		assertFalse(PokerCanvas.errorShown);
		// Runs after b_, so the request only succeeds because the login now uses newpw.
		assertEquals(1, canvas.rankings[0]);
		Emulator.press(-22);
		Emulator.waitFor(() -> PokerCanvas.screenId == 12 && PokerCanvas.gameStage == 2);
	}

	@Test
	public void d_aFailedProfileRequestReturnsToTheMenu() throws Exception {
		// A closed port makes the profile request fail. The URL is restored before any assertion,
		// so a failure here cannot leave later tests pointed at that port.
		NetworkClient.url = "http://localhost:1/";
		Emulator.choose(2, 12);
		NetworkClient.url = GameServerStub.url;
		assertTrue(PokerCanvas.errorShown);
		assertEquals("Cannot reach the server.", canvas.errorText);
	}

	@Test
	public void d_rightSoftKeyCancelsARunningRequest() throws Exception {
		// Item 3 starts a request; waiting until it runs makes the -22 key cancel the request
		// rather than act on the menu.
		while (canvas.menuCursor != 3)
			Emulator.press('8');
		Emulator.press(-21);
		Emulator.waitFor(() -> PokerCanvas.requestRunning);
		Emulator.click(-22);
		Emulator.waitFor(() -> !canvas.screenBusy);
		assertTrue(PokerCanvas.errorShown);
		assertEquals("Request cancelled.", canvas.errorText);
		assertEquals(12, PokerCanvas.screenId);
	}

	@Test
	public void e_backFromTheOnlineMenuLogsOut() throws Exception {
		// Sorts last by name, so logging out cannot cut off the session the other tests share.
		Emulator.press(-22);
		Emulator.waitFor(() -> !canvas.loggedIn && !canvas.screenBusy);
		assertEquals(0, PokerCanvas.gameStage);
		assertFalse(PokerCanvas.errorShown);
	}
}
