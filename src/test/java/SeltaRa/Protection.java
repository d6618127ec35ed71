package SeltaRa;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test-only: puts GameCore's copy-protection fields into the state a genuine splash leaves
 * (activated, the full splash time elapsed, the check strings decoded and matching their guards),
 * so that tests begin behind the check. Nothing in the shipped game does this.
 */
public final class Protection {

    public static void unlock() throws Exception {
        set("activated", new Integer(1));
        set("elapsed", new Long(2048L));
        String[] strings = new String[20];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(1000 + i);
        }
        set("checkStrings", strings);
        Method hash = GameCore.class.getDeclaredMethod("hashString", new Class[] {String.class});
        hash.setAccessible(true);
        int[] guards = {3, 17, 19};
        for (int i = 0; i < guards.length; i++) {
            int h = ((Integer) hash.invoke(null, new Object[] {strings[guards[i]]})).intValue();
            set("guard" + guards[i], new Long(h - 2048L));
        }
    }

    private static void set(String name, Object value) throws Exception {
        Field f = GameCore.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
