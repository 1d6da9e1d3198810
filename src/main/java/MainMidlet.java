/*
 * MIDlet entry point for a poker client: the constructor builds every command and a NetworkWorker,
 * and startApp starts that worker on its own thread and shows it until other code switches the
 * display to the PokerCanvas. commandAction is the single listener for all forms and text boxes,
 * and it communicates with the canvas mainly through the static PokerCanvas.screenId. The edit
 * commands set a screen id first, and a later OK reads the text fields according to that id, so
 * the two must come in that order. Back maps the current id to a parent id, and destroyApp sends a
 * final query and closes the network when logged in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {

	public Display display;

	public PokerCanvas screen;

	public NetworkWorker worker;

	/**
	 * True only until the first startApp, so a resume after pauseApp does not start a second
	 * worker thread or reset the display.
	 */
	public boolean started = true;

	public Form form;

	public TextField inputField;

	public TextField tableNoField;

	public TextField passwordField;

	public TextField newPasswordField;

	public TextField confirmPasswordField;

	public TextBox messageBox;

	public StringItem nameItem;

	public StringItem bankRollItem;

	public StringItem aboutItem;

	public Command changeNameCommand;

	public Command changePasswordCommand;

	public Command changeAvatarCommand;

	public Command changeAboutCommand;

	public Command okCommand;

	public Command backCommand;

	public Command saveCommand;

	public Command replyCommand;

	public Command sendCommand;

	public Command addBuddyCommand;

	public Command loginCommand;

	public String replyText;

	/**
	 * Set to 1 while the reply TextBox is showing; Back then returns to screen 92, and both Send
	 * and Back reset it to 0.
	 */
	public int composeMode = 0;

	public MainMidlet() {
		this.display = Display.getDisplay(this);
		this.changeNameCommand = new Command("Change Name", Command.SCREEN, 1);
		this.changeAvatarCommand = new Command("Change Avatar", Command.SCREEN, 1);
		this.changePasswordCommand = new Command("Change Password", Command.SCREEN, 1);
		this.changeAboutCommand = new Command("Change About Me", Command.SCREEN, 1);
		this.loginCommand = new Command("Login", Command.SCREEN, 1);
		this.okCommand = new Command("OK", Command.SCREEN, 1);
		this.addBuddyCommand = new Command("Add Buddy", Command.SCREEN, 1);
		this.replyCommand = new Command("Reply", Command.SCREEN, 1);
		this.sendCommand = new Command("Send", Command.SCREEN, 1);
		this.saveCommand = new Command("Save", Command.SCREEN, 1);
		this.backCommand = new Command("Cancel", Command.STOP, 1);
		// Only the worker object exists after construction; its thread is created in startApp.
		this.worker = new NetworkWorker(this);
	}

	public final void startApp() throws MIDletStateChangeException {
		if (this.started) {
			this.worker.thread = new Thread(this.worker);
			this.worker.thread.start();
			this.display.setCurrent(this.worker);
			this.started = false;
		}
	}

	public final void pauseApp() {
	}

	/**
	 * Any exception in the logout steps is swallowed, so System.gc is still reached.
	 */
	public final void destroyApp(boolean unconditional) {
		try {
			if (this.screen.loggedIn) {
				PokerCanvas.network.sendQuery("q=102|" + this.screen.requestPrefix);
				try {
					// Waits two seconds after sending the query before the connection is closed.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				PokerCanvas.errorShown = false;
				PokerCanvas.network.close();
			}
			this.screen.timer.cancel();
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * Compares by identity against the command fields, so only the instances built in the
	 * constructor are recognised.
	 */
	public final void commandAction(Command command,
			Displayable displayable) {
		if (command == this.changeNameCommand) {
			PokerCanvas.screenId = 84;
			this.display.setCurrent(this.screen);
		} else if (command == this.changePasswordCommand) {
			PokerCanvas.screenId = 89;
			this.display.setCurrent(this.screen);
		} else if (command == this.changeAvatarCommand) {
			PokerCanvas.screenId = 86;
			this.display.setCurrent(this.screen);
		} else if (command == this.changeAboutCommand) {
			PokerCanvas.screenId = 85;
			this.display.setCurrent(this.screen);
		} else {
			// Save leaves the display unchanged and hands control to loadScreen(1003).
			if (command == this.saveCommand) {
				this.screen.loadScreen(1003);
				return;
			}
			if (command == this.loginCommand) {
				PokerCanvas.screenId = 12;
				this.display.setCurrent(this.screen);
				// Fields are joined with '|' and end with '|', so later queries append their own
				// fields directly, as in "q=2001|" + prefix + table + "|".
				this.screen.requestPrefix = (this.inputField.getString() + "|"
						+ PokerCanvas.gameId + "|" + this.screen.playerName
						+ "|" + this.passwordField.getString() + "|"
						+ this.screen.platform + "|"
						+ this.screen.gameData.clientId + "|");
				PokerCanvas.menuOpen = false;
				this.screen.loadScreen(101);
			} else {
				if (command == this.okCommand) {
					// Chooses which fields to read from the screen id that the matching edit
					// command set (84 name, 89 password, 85 about me).
					if (PokerCanvas.screenId == 84) {
						this.screen.playerName = this.inputField.getString();
						PokerCanvas.screenId = 60;
					} else {
						if (PokerCanvas.screenId == 89) {
							if (this.newPasswordField.getString().equals(
									this.confirmPasswordField.getString())) {
								this.screen.password = this.passwordField
										.getString();
								this.screen.pendingPassword = this.newPasswordField
										.getString();
								PokerCanvas.screenId = 60;
							}
						} else {
							if (PokerCanvas.screenId == 85) {
								this.screen.aboutMe = this.messageBox
										.getString();
								PokerCanvas.screenId = 60;
							} else {
								if (PokerCanvas.screenId == 87) {
									// An empty or non-numeric number sends nothing and leaves the
									// form showing.
									try {
										this.screen.betCount = Integer
												.parseInt(this.tableNoField
														.getString());
									} catch (NumberFormatException e) {
										return;
									}
									// betCount holds the parsed table number, so "12" becomes
									// joinedTableId 12 and sends "q=2001|<prefix>12|<betAmount>|".
									this.screen.joinedTableId = this.screen.betCount;
									PokerCanvas.network.sendQuery(
											"q=2001|" + this.screen.requestPrefix + this.screen.joinedTableId + "|" +
													this.screen.betAmount + "|"
									);
									this.screen.sendRequest(2001);
									// Screen 91 is loaded only if sendRequest did not raise the
									// error flag.
									if (!PokerCanvas.errorShown) {
										this.screen.loadScreen(91);
									}
								}
							}
						}
					}
					this.display.setCurrent(this.screen);
				} else if (command == this.sendCommand) {
					// An empty message is ignored and the text box stays on screen.
					if (!this.messageBox.getString().equals("")) {
						PokerCanvas.network.sendQuery(
								"q=205|" + this.screen.requestPrefix + this.screen.sessionKey
										+ "|" + PokerCanvas
										.escapeField(this.messageBox.getString())
										+ "|");
						this.messageBox.setString("");
						this.screen.sendRequest(205);
						this.display.setCurrent(this.screen);
						this.composeMode = 0;
					}
				} else if (command == this.replyCommand) {
					// A fresh TextBox is built for each reply, prefilled with replyText and
					// limited to 255 characters.
					this.messageBox = new TextBox("Write Message",
							this.replyText, 255, TextField.ANY);
					this.messageBox.addCommand(this.sendCommand);
					this.messageBox.addCommand(this.backCommand);
					this.messageBox.setCommandListener(this);
					this.composeMode = 1;
					this.display.setCurrent(this.messageBox);
				} else if (command == this.addBuddyCommand) {
					this.screen.loadScreen(1004);
				} else if (command == this.backCommand) {
					// Ids 84, 85 and 89 go to 60, 87 to 81, 88 to 80, 60 to 12 with gameStage 2,
					// and 95 to 12. Only after those is composeMode checked (reply box to 92);
					// then 92 goes to 91 and closes the menu, 94 goes to 93, and any other id is
					// left unchanged.
					if (PokerCanvas.screenId != 84) {
						if (PokerCanvas.screenId != 85) {
							if (PokerCanvas.screenId != 89) {
								if (PokerCanvas.screenId == 87) {
									PokerCanvas.screenId = 81;
								} else {
									if (PokerCanvas.screenId == 88) {
										PokerCanvas.screenId = 80;
									} else {
										if (PokerCanvas.screenId == 60) {
											PokerCanvas.screenId = 12;
											PokerCanvas.gameStage = 2;
										} else {
											if (PokerCanvas.screenId == 95) {
												PokerCanvas.screenId = 12;
											} else if (this.composeMode == 1) {
												PokerCanvas.screenId = 92;
												this.composeMode = 0;
											} else {
												if (PokerCanvas.screenId == 92) {
													PokerCanvas.screenId = 91;
													PokerCanvas.menuOpen = false;
												} else {
													if (PokerCanvas.screenId == 94) {
														PokerCanvas.screenId = 93;
													}
												}
											}
										}
									}
								}
							} else {
								PokerCanvas.screenId = 60;
							}
						} else {
							PokerCanvas.screenId = 60;
						}
					} else {
						PokerCanvas.screenId = 60;
					}
					this.display.setCurrent(this.screen);
				}
			}
		}
	}
}
