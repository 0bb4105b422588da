package jcb;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JCBKernelCallbackTest {

    private final JCBKernelCallback callback = new JCBKernelCallback() {
        @Override
        public byte[] exchange(byte[] send) {
            return send;
        }

        @Override
        public int updateUI(int state) {
            return state;
        }
    };

    @Test
    public void cryptoHelpers_stopAtTheirHiddenClassNames() {
        // sha1 needs its digest class name from the missing string runtime.
        assertThrows(IllegalStateException.class, () -> callback.sha1(new byte[]{1}));
        // rsaCipher builds the key numbers, then its key-spec name has an empty key literal.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> callback.rsaCipher(1, new byte[]{(byte) 0xC1}, new byte[]{3}, new byte[]{2}));
    }
}
