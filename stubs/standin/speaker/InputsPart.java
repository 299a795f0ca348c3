package standin.speaker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in speaker's inputs, as the source menu reads them from its status: the capability
 * bits (bit 19: it reports its inputs) and the input mask (bit 1 line-in, 2 Bluetooth, 3 USB,
 * 4 optical, 5 RCA, 7 FM, 8 line-in 2). Tests set them per speaker; switching an input is
 * SpeakerCommands' switchmode.
 */
public class InputsPart implements CommandHandler {

    public volatile int capability = 1 << 19;
    public volatile int inputs = (1 << 1) | (1 << 2);

    @Override
    public void status(Speaker speaker, JSONObject status) throws JSONException {
        status.put("capability", "0x" + Integer.toHexString(capability));
        status.put("plm_support", "0x" + Integer.toHexString(inputs));
    }
}
