package standin.speaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts every stand-in speaker is made of, one line per issue, each in its own section.
 * Commands go to the parts in this order; the first non-null reply wins.
 */
class Handlers {

    static List<CommandHandler> create() {
        List<CommandHandler> parts = new ArrayList<>();
        // issue 3: status, Wi-Fi, multiroom and maintenance commands
        parts.add(new SpeakerCommands());
        // issue 4: UPnP (SSDP, description, SOAP)
        parts.add(new UpnpPart());

        // issue 5: main screen (playback, volume ...)
        parts.add(new InputsPart());

        // issue 6: speaker settings (MCU link, Bluetooth ...)
        parts.add(new BtTransmitterPart());
        parts.add(new McuPart());

        // issue 7 to 10: music sources
        parts.add(new TidalPart());

        // issue 11 and 12: voice services
        parts.add(new AlexaPart());

        // issue 13 and 14: add-speaker wizard
        parts.add(new SetupPart());
        parts.add(new EasyLinkPart());

        // issue 15: feedback
        parts.add(new LogCommands());

        // issue 16: firmware
        parts.add(new FirmwarePart());

        return parts;
    }
}
