/*
 * Checks ImageHeaderReader's alpha detection on generated PNGs, a short .jpg and a missing path.
 * After a launch, it also checks that edits in the game's text field reach TextInputOperator and
 * that the Done action hands focus back to the GL view. Image files go into the temporary folder
 * inherited from AppTest.
 */
package org.egret.egretframeworknative.egretjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.NativeRegistry;
import org.egret.egretframeworknative.input.TextInputOperator;
import org.egret.java.DuoBao.AppTest;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EgretJniTest extends AppTest {
    @Test
    public void alphaIsReadFromThePngHeader() throws IOException {
        // Colour type 6 carries alpha itself, while type 3 (palette) has alpha only with a tRNS
        // chunk, and type 2 has none.
        assertTrue(new ImageHeaderReader(png(6)).hasAlpha());
        assertTrue(new ImageHeaderReader(png(3, "PLTE", "tRNS")).hasAlpha());
        assertFalse(new ImageHeaderReader(png(3, "PLTE")).hasAlpha());
        assertFalse(new ImageHeaderReader(png(2)).hasAlpha());
    }

    @Test
    public void jpegAndMissingFilesHaveNoAlpha() throws IOException {
        File jpeg = serverRoot.newFile("photo.jpg");
        Files.write(jpeg.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16});
        assertFalse(new ImageHeaderReader(jpeg.getPath()).hasAlpha());
        assertFalse(new ImageHeaderReader(serverRoot.getRoot() + "/none.png").hasAlpha());
    }

    /** A 1x1 PNG of the colour type, with empty chunks of the given types after its header. */
    private String png(int colorType, String... chunks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        out.writeInt(13);
        out.writeBytes("IHDR");
        // These are the 13 IHDR data bytes (width 1, height 1, bit depth 8, the colour type, then
        // three zeros), followed by a zero CRC.
        out.write(new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, (byte) colorType, 0, 0, 0, 0, 0, 0, 0});
        // Each extra chunk is written as length 0, its type and a zero CRC, before the closing
        // IEND chunk.
        for (String chunk : chunks) {
            out.writeInt(0);
            out.writeBytes(chunk);
            out.writeInt(0);
        }
        out.write(new byte[]{0, 0, 0, 0, 'I', 'E', 'N', 'D', 0, 0, 0, 0});
        File file = serverRoot.newFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file.getPath();
    }

    @Test
    public void typedTextReachesTheGameAndDoneGivesTheFocusBack() {
        launch();
        TextInputOperator operator = (TextInputOperator) NativeRegistry.lookup("egtEditTextOp");
        NativeEditText field = operator.getEditText();
        field.requestFocus();
        field.append("hi!");
        // Deleting indexes 1 to 3 of "hi!" leaves "h", inserting "o" at 0 then gives "oh", and
        // replacing both gives "ok". The operator must follow edits anywhere in the field, not
        // only at the end.
        field.getText().delete(1, 3);
        assertEquals("h", operator.getText());
        field.getText().insert(0, "o");
        assertEquals("oh", operator.getText());
        field.getText().replace(0, 2, "ok");
        assertEquals("ok", operator.getText());

        // onEditorAction runs the field's editor action listener as a keyboard Done press would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(((GL2JNIView) NativeRegistry.lookup("ui_handler")).hasFocus());
    }
}
