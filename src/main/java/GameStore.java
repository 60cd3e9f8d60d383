/*
 * Loads packed game resources on demand from five sequentially read resource streams into
 * GameCanvas, MusicPlayer and font slots. It keeps settings and three RankTable score lists in a
 * record store and exchanges scores with a ranking server over HTTP. The static initializer reads
 * the text records it needs, builds the tables and then restores saved data, so public methods can
 * assume the tables exist. Network calls run uploadScore or fetchRanking, then fetchResponse, then
 * parseResponse and parseGames, which fill two vectors that storeResults copies into
 * secondaryRecord and tertiaryRecord. All loadResource calls share one open resource stream and
 * its read position.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameStore {
    
    /**
     * The only open resource stream, kept across calls so that requests for later records of the
     * same file continue reading where the previous call stopped.
     */
    private static DataInputStream resourceStream = null;
    /**
     * Index of the last record read from resourceStream, or -1 right after opening; the next
     * record in the stream is currentRecord + 1.
     */
    private static byte currentRecord = -1;
    /**
     * Index into RESOURCE_NAMES of the file resourceStream reads, or -1 before the first load.
     */
    private static byte currentFile = -1;
    
    public static final GameStore INSTANCE = new GameStore();
    /**
     * Indexed by the file argument of loadResource, whose switch stores file 0 into images, 1 into
     * sprites, 2 into music tracks, 3 into texts and 4 into fonts.
     */
    private static final String[] RESOURCE_NAMES = {"i","a","s","t","f"};
    
    public static boolean soundOn = true;
    public static String nickname = "";
    
    public static RankTable playerRecord;
    public static RankTable secondaryRecord;
    public static RankTable tertiaryRecord;
    
    /**
     * Milliseconds since the epoch of the last successful server exchange, set by storeResults and
     * saved as decimal text in record 3.
     */
    public static long lastSubmitTime;
    
    /**
     * Read from the BASE_URL application property; fetchResponse appends request paths such as
     * viewRank? directly to it.
     */
    private static final String baseUrl;
    private static Vector rankingResults;
    private static Vector categoryResults;

    static {
        // Texts 49 to 51 are the table titles used just below, so they must be loaded before the
        // RankTable constructors run; ascending order lets the shared stream read forward without
        // reopening.
        loadResource((byte)3, (byte)49);
        loadResource((byte)3, (byte)50);
        loadResource((byte)3, (byte)51);
        loadResource((byte)3, (byte)77);
        playerRecord = new RankTable(GameCanvas.texts[49], true);
        secondaryRecord = new RankTable(GameCanvas.texts[50], false);
        tertiaryRecord = new RankTable(GameCanvas.texts[51], false);
        // Runs after the tables exist because loadData fills them from records 4 to 6.
        loadData();
        baseUrl = FlyMidlet.instance.getAppProperty("BASE_URL");
        rankingResults = new Vector();
        categoryResults = new Vector();
    }

    private GameStore() {
    }
    
    /**
     * Loads one record of one file into its GameCanvas or MusicPlayer slot; images, sprites,
     * tracks and fonts already present return at once, while texts are read again unless the same
     * text was the last record read.
     */
    public static void loadResource(byte file, byte record) {
        switch(file) {
            case 0x00:
                if(GameCanvas.images[record] != null)
                    return;
                break;
            case 0x01:
                if(GameCanvas.sprites[record] != null)
                    return;
                break;
            case 0x02:
                if(MusicPlayer.players[record] != null)
                    return;
                break;
            case 0x03:
                break;
            case 0x04:
                if(GameCanvas.fonts[record] != null)
                    return;
                break;
        }
        try {
            // The resource files are read sequentially; reopen only when seeking backwards or switching files
            if(currentFile != file || currentRecord > record) {
                if(resourceStream != null)
                    resourceStream.close();
                resourceStream = new DataInputStream(INSTANCE.getClass().getResourceAsStream(RESOURCE_NAMES[file]));
                currentRecord = -1;
                currentFile = file;
            } else if(currentRecord == record)
                return;
            
            // Number of records to skip before the wanted one: right after opening, record 0 needs
            // no skips and record 3 skips records 0 to 2.
            long offset = record - currentRecord - 1;
            // Recorded before reading, so the stream position is tracked as this record even if a
            // read below fails.
            currentRecord = record;
            
            // Each skip follows its file's layout: images start with an int length, fonts have two
            // such length-prefixed blocks, sprites and tracks have one leading byte before the
            // length, and texts are single modified-UTF strings.
            for(int i = 0; i < offset; ++i)
                switch(file) {
                    case 0x00:
                        int recordSize = resourceStream.readInt();
                        resourceStream.skipBytes(recordSize);
                        break;
                    case 0x01:
                        resourceStream.skipBytes(1);
                        recordSize = resourceStream.readInt();
                        resourceStream.skipBytes(recordSize);
                        break;
                    case 0x02:
                        resourceStream.skipBytes(1);
                        recordSize = resourceStream.readInt();
                        resourceStream.skipBytes(recordSize);
                        break;
                    case 0x03:
                        resourceStream.readUTF();
                        break;
                    case 0x04:
                        recordSize = resourceStream.readInt();
                        resourceStream.skipBytes(recordSize);
                        recordSize = resourceStream.readInt();
                        resourceStream.skipBytes(recordSize);
                        break;
                }
            byte[] recordData;
            Image image;
            switch(file) {
                case 0x00:
                    recordData = new byte[resourceStream.readInt()];
                    resourceStream.readFully(recordData, 0, recordData.length);
                    image = Image.createImage(recordData, 0, recordData.length);
                    GameCanvas.images[record] = image;
                    GameCanvas.imageWidths[record] = (short)image.getWidth();
                    GameCanvas.imageHeights[record] = (short)image.getHeight();
                    break;
                case 0x01:
                    // The leading byte is the frame count and the strip is split evenly, so a
                    // 96-pixel-wide image with 4 frames gives frames 24 pixels wide.
                    int numFrames = resourceStream.readByte();
                    recordData = new byte[resourceStream.readInt()];
                    resourceStream.readFully(recordData, 0, recordData.length);
                    image = Image.createImage(recordData, 0, recordData.length);
                    GameCanvas.sprites[record] = image;
                    GameCanvas.frameCounts[record] = (byte)numFrames;
                    GameCanvas.widths[record] = (short)(image.getWidth() / numFrames);
                    GameCanvas.heights[record] = (short)image.getHeight();
                    break;
                case 0x02:
                    // Tracks carry the same leading byte as sprites, but here it is read and
                    // discarded.
                    resourceStream.readByte();
                    recordData = new byte[resourceStream.readInt()];
                    resourceStream.readFully(recordData, 0, recordData.length);
                    MusicPlayer.loadTrack(record, recordData);
                    break;
                case 0x03:
                    GameCanvas.texts[record] = resourceStream.readUTF();
                    break;
                case 0x04:
                    recordData = new byte[resourceStream.readInt()];
                    resourceStream.readFully(recordData, 0, recordData.length);
                    // The first block is the metrics, wrapped in a reader over the raw bytes; the
                    // second block is the image data, and both go to BitmapFont.
                    InputStreamReader metrics = new InputStreamReader(new ByteArrayInputStream(recordData));
                    recordData = new byte[resourceStream.readInt()];
                    resourceStream.readFully(recordData, 0, recordData.length);
                    GameCanvas.fonts[record] = new BitmapFont(Image.createImage(recordData, 0, recordData.length), metrics);
                    break;
            }
        } catch(Exception ex) {
            // Any failure, including a missing resource or a truncated record, is only printed and
            // leaves the slot empty; SceneRenderer checks several image slots for null before
            // drawing.
            ex.printStackTrace();
        }
    }
    
    public static void setNickname(String nickname) {
        GameStore.nickname = nickname;
        playerRecord.resetNames(GameStore.nickname);
    }
    
    public static boolean canSubmit(int score) {
        // The answer comes from playerRecord.insertEntry, called with the current nickname and
        // this score.
        return playerRecord.insertEntry(nickname, score);
    }
    
    /**
     * Writes six records in a fixed order: sound flag, nickname, last submit time, then the
     * player, secondary and tertiary tables.
     */
    public static void saveData() {
        RecordStore recordStore = null;
        try {
            // Deleting and recreating the store gives the records ids 1 to 6 in the order they are
            // added below, the ids loadData reads; on the first save the missing store throws and
            // is ignored.
            RecordStore.deleteRecordStore("RMS_FOD");
        } catch(Exception ex) {
        }
        try {
            recordStore = RecordStore.openRecordStore("RMS_FOD", true);
            byte[] record = new byte[1];
            // One byte: 1 when sound is on, 0 when off.
            record[0] = (byte)(soundOn ? 0x01 : 0x00);
            recordStore.addRecord(record, 0, 1);
            // An empty nickname is stored as a zero-length record, which getRecord returns as
            // null, so loadData then keeps the default empty name.
            record = nickname.getBytes();
            recordStore.addRecord(record, 0, record.length);
            record = String.valueOf(lastSubmitTime).getBytes();
            recordStore.addRecord(record, 0, record.length);
            record = playerRecord.toBytes();
            recordStore.addRecord(record, 0, record.length);
            record = secondaryRecord.toBytes();
            recordStore.addRecord(record, 0, record.length);
            record = tertiaryRecord.toBytes();
            recordStore.addRecord(record, 0, record.length);
        } catch(RecordStoreNotOpenException ex) {
        } catch(RecordStoreFullException ex) {
        } catch(RecordStoreException ex) {
        } finally {
            // Write errors are dropped silently; records added before a failure stay in the store.
            if(recordStore != null)
                try {
                    recordStore.closeRecordStore();
                } catch(Exception ex) {
                }
        }
    }

    private static void loadData() {
        RecordStore recordStore = null;

        try {           
            // Opened without creating, so on first run RecordStoreNotFoundException ends loading
            // and every field keeps its default.
            recordStore = RecordStore.openRecordStore("RMS_FOD", false);
            byte[] record;
            
            if((record = recordStore.getRecord(0x01)) != null) {
                soundOn = record[0] == 0x01;
                // Applies the stored flag to MusicPlayer at once rather than only setting the
                // field.
                setSoundEnabled(soundOn);
            }
            if((record = recordStore.getRecord(0x02)) != null)
                nickname = new String(record);
            if((record = recordStore.getRecord(0x03)) != null)
                lastSubmitTime = Long.parseLong(new String(record));
            // Each fromBytes receives the raw bytes of its record, relying on saveData's record
            // order.
            playerRecord.fromBytes(recordStore.getRecord(0x04));
            secondaryRecord.fromBytes(recordStore.getRecord(0x05));
            tertiaryRecord.fromBytes(recordStore.getRecord(0x06));
        } catch(RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        } finally {
            if(recordStore != null)
                try {
                    recordStore.closeRecordStore();
                } catch(Exception ex) {
                }
        }
    }
    
    /**
     * Returns an empty string on success, or a text from GameCanvas.texts for the failure. With no
     * nickname, or when the player's first score is the text 0.00, it only requests the ranking
     * view; otherwise it uploads through uploadScore, which also brings back rankings.
     */
    public static String fetchRanking() { 
        if(nickname.equals("") || playerRecord.points[0].equals("0.00")) {
            StringBuffer url = new StringBuffer("viewRank?");
            url.append("gn=");
            url.append(FlyMidlet.instance.getAppProperty("GAME_ID"));
            // The nk parameter is sent only when a nickname is set, and the request then ends with
            // a trailing ampersand.
            if(!nickname.equals("")) {
                url.append("&");
                url.append("nk=");
                url.append(nickname);
                url.append("&");
            }
            short errorCode = fetchResponse(url.toString());
            if(errorCode == 0x0000) {
                storeResults(rankingResults, categoryResults);
                return "";
            } else
                return errorMessage(errorCode);
        } else 
            return uploadScore();
    }
    
    /**
     * Sends the GAME_ID and MSISDN application properties and the first name and score of
     * playerRecord as query parameters, appended without encoding; on success the returned tables
     * update the secondary and tertiary records.
     */
    public static String uploadScore() {
        StringBuffer url = new StringBuffer("uploadScore?");
        url.append("gn=");
        url.append(FlyMidlet.instance.getAppProperty("GAME_ID"));
        url.append("&");
        url.append("ms=");
        url.append(FlyMidlet.instance.getAppProperty("MSISDN"));
        url.append("&");
        url.append("nk=");
        url.append(playerRecord.names[0]);
        url.append("&");
        url.append("sc=");
        url.append(playerRecord.points[0]);
        short errorCode = fetchResponse(url.toString());
        if(errorCode == 0x0000) {
            storeResults(rankingResults, categoryResults);
            return "";
        } else
            return errorMessage(errorCode);     
    }
    
    /**
     * Only the first parsed block of each kind is used; with no blocks the tables keep their old
     * contents, while lastSubmitTime is updated in every case.
     */
    private static void storeResults(Vector rankingResults, Vector categoryResults) {
        if(rankingResults.size() > 0)
            secondaryRecord.loadFrom((Hashtable)rankingResults.elementAt(0));
        if(categoryResults.size() > 0)
            tertiaryRecord.loadFrom((Hashtable)categoryResults.elementAt(0));
        lastSubmitTime = System.currentTimeMillis();
    }
    
    /**
     * Maps server codes 101, 151 and 171 to texts 53, 54 and 55; any other code, including -1 from
     * fetchResponse, uses text 78.
     */
    private static String errorMessage(short errorCode) {
        int id;
        switch(errorCode) {
            case 151:
                id = 54;
                break;
            case 101:
                id = 53;
                break;
            case 171:
                id = 55;
                break;
            default:
                id = 78;
                break;
        }
        return GameCanvas.texts[id];
    }
    
    /**
     * Formats a millisecond time in the default time zone as day/month/two-digit year, with day
     * and month padded to two digits.
     */
    public static String formatDate(long time) {
        StringBuffer buffer = new StringBuffer(10);
        String date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        date = String.valueOf(calendar.get(Calendar.DATE));
        if(date.length() < 2)
            buffer.append("0");
        buffer.append(date + "/");
        // Calendar months start at 0, so one is added: day 5 with Calendar month 2 gives "05/03/".
        date = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if(date.length() < 2)
            buffer.append("0");
        buffer.append(date + "/");
        date = String.valueOf(calendar.get(Calendar.YEAR));
        // Keeps the third and fourth characters of the year text, which assumes a four-digit year.
        buffer.append(date.substring(2, 4));
        return buffer.toString();
    }
    
    public static void setSoundEnabled(boolean soundOn) {
        GameStore.soundOn = soundOn;
        if(GameStore.soundOn)
            MusicPlayer.resume();
        else
            MusicPlayer.pause();
    }
    
    /**
     * Needs a resp element; then either an error-code tag supplies the returned code, or g and c
     * blocks fill rankingResults and categoryResults and 0 is returned. Both vectors are cleared
     * first so no earlier results survive a new response.
     */
    private static short parseResponse(String response) {
        short errorCode = 0;
        rankingResults.removeAllElements();
        categoryResults.removeAllElements();
        int index;
        int endIndex;
        if((index = indexOfTag(response, true, "resp", 0, response.length())) >= 0 && (endIndex = indexOfTag(response, false, "resp", 0, response.length())) > 0) {
            
            String param;
            // error-code is searched in the whole text, not only between the resp tags; a
            // non-numeric value throws, which fetchResponse turns into -1.
            if((param = extractTag(response, "error-code", 0, response.length())) != null)
                errorCode = Short.parseShort(param);
            else {
                parseGames(response, "g", rankingResults, index, endIndex);
                parseGames(response, "c", categoryResults, index, endIndex);
            }
        }
        return errorCode;
    }
    
    /**
     * For each tag block between index and endIndex, builds a Hashtable with GAME_NAME from n, GR
     * from gr, and RK_NAME and RK_POINTS from the lr list, and appends it to the given vector.
     */
    private static void parseGames(String response, String tag, Vector rankingResults, int index, int endIndex) {
        int gameIndex = index;
        int endGameIndex = endIndex;
        while((gameIndex = indexOfTag(response, true, tag, gameIndex, endIndex)) > 0 && (endGameIndex = indexOfTag(response, false, tag, gameIndex, endIndex)) > 0) {
            String header = "";
            int rankID = 0;
            Vector userNames = new Vector(5);
            Vector points = new Vector(5);
            
            String param;
            if((param = extractTag(response, "n", gameIndex, endGameIndex)) != null)
                header = param;
            if((param = extractTag(response, "gr", gameIndex, endGameIndex)) != null)	        	 
                try {
                    rankID = Integer.parseInt(param);
                } catch(NumberFormatException ex) {
                }
            Vector rankNames;
            if((rankNames = parseRankNames(response, gameIndex, endGameIndex)) != null)
                for(int i = 0; i < rankNames.size(); ++i) {
                    Vector substrings;
                    // Entries are comma separated and only those with exactly three fields are
                    // kept, field 1 as points and field 2 as name, so "1,250,AB" gives name AB and
                    // points 250.
                    if((substrings = splitString((String)rankNames.elementAt(i), ',')).size() == 3) {
                        userNames.addElement(substrings.elementAt(2));
                        points.addElement(substrings.elementAt(1));
                    }
                }
            // The next search starts at this block's closing tag, with the limit reset to the
            // outer range.
            gameIndex = endGameIndex;
            endGameIndex = endIndex;
            Hashtable table = new Hashtable();
            table.put("GAME_NAME", header);
            table.put("GR", new Integer(rankID));
            table.put("RK_NAME", userNames);
            table.put("RK_POINTS", points);
            rankingResults.addElement(table);
        }
    }
    
    /**
     * Returns the text of each r element in order, or null when the range has no complete lr
     * element; an lr with no r entries gives an empty vector.
     */
    private static Vector parseRankNames(String response, int index, int endIndex) {
        Vector rankNames = null;
        int gameIndex = index;
        int endGameIndex = endIndex;
        if((index = indexOfTag(response, true, "lr", index, endIndex)) > 0 && (endIndex = indexOfTag(response, false, "lr", index, endIndex)) > 0) {
            rankNames = new Vector(5);
            String param;
            // after the first entry, later entries are searched only up to the end of the list
            int listEnd = endIndex;
            while((index = indexOfTag(response, true, "r", gameIndex, endGameIndex)) > 0 && (endIndex = indexOfTag(response, false, "r", index, endGameIndex)) > 0) {
                // The limit is moved past the start of the closing tag so that extractTag, which
                // only accepts tags starting before its limit, still finds it.
                if((param = extractTag(response, "r", index, endIndex + "r".length() + 2)) != null)
                    rankNames.addElement(param);
                gameIndex = endIndex;
                endGameIndex = listEnd;
            }
        }
        return rankNames;
    }
    
    /**
     * Finds the opening or closing form of tag at or after index and returns its position only
     * when it starts before endIndex, otherwise -1; most callers reject position 0 because they
     * test for a result above 0.
     */
    private static int indexOfTag(String source, boolean startTag, String tag, int index, int endIndex) {
        if(startTag)
            index = source.indexOf("<" + tag + ">" , index);
        else
            index = source.indexOf("</" + tag + ">", index);
        if(index < endIndex)
            return index;
        return -1;
    }
    
    /**
     * Returns the trimmed text between the first opening tag in the range and the next closing
     * tag, or null when either is missing; tag.length() + 2 skips the angle brackets and the name.
     */
    private static String extractTag(String source, String tag, int index, int endIndex) {
        String param = null;
        int endTagIndex;
        if((index = indexOfTag(source, true, tag, index, endIndex)) > 0 && (endTagIndex = indexOfTag(source, false, tag, index, endIndex)) > 0)
            param = new String(source.substring(index + tag.length() + 2, endTagIndex).trim());
        return param;
    }
    
    /**
     * Sends a GET to baseUrl plus request and returns 0 on success, a server error code, or -1
     * when the connection, the status or the parsing fails.
     */
    private static short fetchResponse(String request) {
        String response = null;
        short errorCode = -1;
        ByteArrayOutputStream byteArrayOutputStream = null;
        HttpConnection connection = null;
        InputStream stream = null;
        try {
            StringBuffer url = new StringBuffer(baseUrl);
            url.append(request);
            
            connection = (HttpConnection)Connector.open(url.toString());
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            
            int responseCode;
            // Any status other than 200 becomes an exception, so the shared catch leaves response
            // null and the result stays -1.
            if((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK)
                throw new IOException((String)null);
            stream = connection.openInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            int r;
            byte[] buffer = new byte[2048];
            while((r = stream.read(buffer)) != -1)
                byteArrayOutputStream.write(buffer, 0, r);
            byteArrayOutputStream.flush();
            // The body is decoded with the platform default encoding.
            response = new String(byteArrayOutputStream.toByteArray());
        } catch(Exception ex) {
        } finally {
            try {
                if(byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
            } catch(Exception ex) {
            }
            try {
                if(stream != null)
                    stream.close();
            } catch(Exception ex) {
            }
            try {
                if(connection != null)
                    connection.close();
            } catch(Exception ex) {
            }
        }
        // Parsing happens only after all streams and the connection are closed.
        if(response != null)
            try {
                errorCode = parseResponse(response);
            } catch(Exception ex) {
            }
        return errorCode;
    }
    
    /**
     * Splits at every delimiter and keeps empty pieces, so "a,,b" gives three parts, "a," gives
     * "a" and an empty string, and text without the delimiter gives one part.
     */
    private static Vector splitString(String target, char delimiter) {
        Vector substrings = new Vector(5);
        int index = 0;
        int fromIndex = 0;
        while((index = target.indexOf(delimiter, fromIndex)) != -1) {
            substrings.addElement(target.substring(fromIndex, index));
            fromIndex = index + 1;
        }
        substrings.addElement(target.substring(fromIndex));
        return substrings;
    }
}
