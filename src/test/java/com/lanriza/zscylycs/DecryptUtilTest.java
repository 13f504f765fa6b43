/*
 * Checks DecryptUtil's reversible text encoding, its command-line entry point and its request
 * signature against fixed values.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.midevio.master.utils.decrypt.DecryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

/**
 * DecryptUtil: zip plus Base64 both ways, its main, and the request signature.
 */
public class DecryptUtilTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        // Includes Chinese characters so that non-ASCII text must come back unchanged after both
        // steps.
        String text = "22151297673435872851765431662315 角色";
        String encrypted = DecryptUtil.encrypt(text);
        assertEquals(text, DecryptUtil.decrypt(encrypted));
        // null passes through both directions as null instead of throwing.
        assertNull(DecryptUtil.encrypt(null));
        assertNull(DecryptUtil.decrypt(null));
    }

    @Test
    public void mainPrintsItsThreeLines() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output as UTF-8 so the Chinese line prefixes compare exactly, and
        // restores the original stream in the finally block.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DecryptUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString("UTF-8").split("\n");
        // The output is split on newlines, so exactly three printed lines are expected.
        assertEquals(3, lines.length);
        // The encrypted line is checked by decrypting it after its prefix, not by comparing its
        // text.
        assertEquals("22151297673435872851765431662315", DecryptUtil.decrypt(lines[0].substring("加密结果:".length())));
        assertEquals("加密原文:22151297673435872851765431662315", lines[1]);
        assertNotNull(DecryptUtil.decrypt("UEsDBBQACAgIADyMl0wAAAAAAAAAAAAAAAABAAAAMMsqrsqLzy8oyK9MBgBQSwcIy6Bxsw0AAAALAAAA"));
        // The third line must equal a fresh decryption of the same fixed input, so its expected
        // text comes from decrypt itself.
        assertEquals("解密结果:" + DecryptUtil.decrypt("UEsDBBQACAgIADyMl0wAAAAAAAAAAAAAAAABAAAAMMsqrsqLzy8oyK9MBgBQSwcIy6Bxsw0AAAALAAAA"), lines[2]);
    }

    @Test
    public void signatureIsTheMd5OfTheFieldsInOrder() throws Exception {
        JSONObject params = new JSONObject();
        params.put("appkey", "key1");
        params.put("appver", "1.2");
        params.put("channel", "sdk_test");
        params.put("os", "Android");
        params.put("timestamp", 1700000000L);
        // Fixed digest for these five fields and this secret; any change to how the fields are
        // joined or hashed changes it.
        assertEquals("7d468c889f492e06acf88245c67f78f1", DecryptUtil.signature(params, "secret"));
    }
}
