/*
 * Serialises the static progress fields of GameData and CharacterStats into a byte array and back.
 * write and read walk the fields in one fixed order with matching types, so a change to either
 * must be matched in the other and in SIZE. Failures are swallowed, so a save that cannot be
 * written is lost without notice.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// what the game keeps: options, coins, owned and selected character, awards, stats; record 1 of the store
public final class SaveStore
{
    /**
     * 2 option booleans, a 4-byte coin int, 12 owned booleans, a selection byte, 6 item booleans
     * and 6 stat ints: 49 bytes in all.
     */
    private static final int SIZE = 2 + 4 + 12 + 1 + 6 + 6 * 4;

    public static final void write(String store)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < 2; i++)
            {
                out.writeBoolean(GameData.optionFlags[i]);
            }
            out.writeInt(CharacterStats.coins);
            for(int i = 0; i < 12; i++)
            {
                out.writeBoolean(GameData.ownedCharacters[i]);
            }
            out.writeByte(CharacterStats.selectedCharacter);
            for(int i = 0; i < 6; i++)
            {
                out.writeBoolean(GameData.unlockedItems[i]);
            }
            for(int i = 0; i < 6; i++)
            {
                out.writeInt(GameData.statValues[i]);
            }
            byte[] data = bytes.toByteArray();
            // The store is created if absent. The first save adds the record, and later saves
            // overwrite record 1.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            if(rs.getNumRecords() == 0)
            {
                rs.addRecord(data, 0, data.length);
            }
            else
            {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch(Exception e) { }
    }

    // a missing or unreadable store leaves the defaults
    public static final void read(String store)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            // A record of any other length is ignored whole, so no field is read halfway.
            if(data.length != SIZE)
            {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for(int i = 0; i < 2; i++)
            {
                GameData.optionFlags[i] = in.readBoolean();
            }
            CharacterStats.coins = in.readInt();
            for(int i = 0; i < 12; i++)
            {
                GameData.ownedCharacters[i] = in.readBoolean();
            }
            CharacterStats.selectedCharacter = in.readByte();
            for(int i = 0; i < 6; i++)
            {
                GameData.unlockedItems[i] = in.readBoolean();
            }
            for(int i = 0; i < 6; i++)
            {
                GameData.statValues[i] = in.readInt();
            }
        }
        catch(Exception e) { }
    }
}
