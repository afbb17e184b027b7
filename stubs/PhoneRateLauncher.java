import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Stand-in for a phone screen's frame rate: the emulator window serves repaints as fast as it can,
 * so this caps them at 25 a second and starts the emulator on a 320x480 touch screen with the
 * MIDlet suite jar given as the argument.
 */
public class PhoneRateLauncher {
    public static void main(String[] args) {
        EventDispatcher.maxFps = 25;
        String[] emulatorArgs = new String[args.length + 3];
        emulatorArgs[0] = "--resizableDevice";
        emulatorArgs[1] = "320";
        emulatorArgs[2] = "480";
        System.arraycopy(args, 0, emulatorArgs, 3, args.length);
        Main.main(emulatorArgs);
    }
}
