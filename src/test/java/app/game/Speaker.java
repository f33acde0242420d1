package app.game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound device for Java Sound, which has none here, so that MicroEmulator's players open and
 * the tests hear what starts. Off (no device, players fail) unless a test sets on.
 */
public final class Speaker extends MixerProvider {

    static volatile boolean on;
    /** The frame counts of the clips started and not yet closed. */
    static final Vector playing = new Vector();

    private static final Mixer.Info INFO = new Mixer.Info("speaker", "test", "", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return on ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) device(Mixer.class);
    }

    private static Object device(Class type) {
        return Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            private Long frames;

            public Object invoke(Object self, Method method, Object[] args) {
                String name = method.getName();
                Class result = method.getReturnType();
                if (name.equals("getLine")) {
                    return device(Clip.class);
                } else if (name.equals("getMixerInfo")) {
                    return INFO;
                } else if (name.equals("open") && args != null && args[0] instanceof AudioInputStream) {
                    this.frames = new Long(((AudioInputStream) args[0]).getFrameLength());
                } else if (name.equals("start")) {
                    playing.addElement(this.frames);
                } else if (name.equals("close")) {
                    playing.removeElement(this.frames);
                }
                // Any other call does nothing; the lines asked for are supported.
                if (result == boolean.class) {
                    return Boolean.valueOf(name.equals("isLineSupported"));
                } else if (result == int.class) {
                    return new Integer(0);
                }
                return result == long.class ? new Long(0) : null;
            }
        });
    }
}
