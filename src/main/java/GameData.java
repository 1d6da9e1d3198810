import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The record store behind the game: login details and the saved offline game. data[0] is the
 * standalone score (the best credit reached), data[1] the credit, data[3..9] the bot stacks,
 * data[10] the dealer, data[11] the player's stack and data[12] the variant.
 */
public final class GameData {

	public String phoneNumber = "";

	public String playerName = "PLAYER";

	/**
	 * Made on the first run and kept, so the server can tell one install from another.
	 */
	public String clientId;

	public int[] data = new int[13];

	public GameData() throws Exception {
		// Only record 1 is used; a store that has any record is taken to hold a save.
		RecordStore store = RecordStore.openRecordStore("poker", true);
		try {
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				phoneNumber = in.readUTF();
				playerName = in.readUTF();
				clientId = in.readUTF();
				// Fields are read in exactly the order save writes them: three UTF strings, then
				// the 13 ints.
				for (int i = 0; i < data.length; i++)
					data[i] = in.readInt();
			} else {
				clientId = "" + Math.abs(new Random(System.currentTimeMillis()).nextLong());
				// An empty record goes in first so that record ID 1 exists for save to overwrite
				// with setRecord.
				store.addRecord(new byte[0], 0, 0);
				save(store);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	public void saveLogin(String phone, String name) {
		phoneNumber = phone;
		playerName = name;
		save();
	}

	/**
	 * The stack goes back into the credit, where setupHand(1) takes it out again. A finished game
	 * (variant 0) leaves no stack to continue.
	 */
	public void saveGame(int stack, int[] chips, int dealer, int variant) {
		// Example: credit 1000 and stack 600 leave credit 1600 and data[11] 600.
		data[1] += stack;
		data[11] = variant == 0 ? 0 : stack;
		// chips[1..7] land in data[3..9]; the player's own stack is the stack argument, not
		// chips[0].
		for (int i = 1; i < 8; i++)
			data[i + 2] = chips[i];
		data[10] = dealer;
		data[12] = variant;
		// data[0] only rises: with a best of 2500, a credit of 1600 leaves it at 2500.
		if (data[1] > data[0])
			data[0] = data[1];
		save();
	}

	/**
	 * Any failure here is swallowed and the game goes on without the save.
	 */
	private void save() {
		try {
			RecordStore store = RecordStore.openRecordStore("poker", true);
			save(store);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private void save(RecordStore store) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(phoneNumber);
		out.writeUTF(playerName);
		out.writeUTF(clientId);
		for (int i = 0; i < data.length; i++)
			out.writeInt(data[i]);
		byte[] record = bytes.toByteArray();
		store.setRecord(1, record, 0, record.length);
	}
}
