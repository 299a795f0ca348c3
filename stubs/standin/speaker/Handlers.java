package standin.speaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts every stand-in speaker is made of, by what they serve.
 * Commands go to the parts in this order; the first non-null reply wins.
 */
class Handlers {

    static List<CommandHandler> create() {
        List<CommandHandler> parts = new ArrayList<>();
        // Status, Wi-Fi, multiroom and maintenance commands
        parts.add(new SpeakerCommands());
        // UPnP (SSDP, description, SOAP)
        parts.add(new UpnpPart());

        // Main screen (playback, volume ...)
        parts.add(new InputsPart());

        // Speaker settings (MCU link, Bluetooth ...)
        parts.add(new BtTransmitterPart());
        parts.add(new McuPart());
        parts.add(new RebootPart());

        // Music sources
        parts.add(new TidalPart());

        // Voice services
        parts.add(new AlexaPart());
        parts.add(new DuerosPart());

        // Add-speaker wizard
        parts.add(new SetupPart());
        parts.add(new EasyLinkPart());

        // Feedback
        parts.add(new LogCommands());

        // Firmware
        parts.add(new FirmwarePart());

        return parts;
    }
}
