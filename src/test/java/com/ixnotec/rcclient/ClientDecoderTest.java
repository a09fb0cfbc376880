/*
 * Checks ClientDecoder's packet framing against streams built with ClientEncoder. The decode
 * helper feeds one fresh decoder the given pieces in order and collects every reported packet as
 * "type:dataLength", or "error", so each test compares the whole sequence at once. The tests cover
 * a data-carrying packet followed by a second one, and a two-packet stream cut at every possible
 * point into two writes.
 */
package com.ixnotec.rcclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientDecoderTest {

    /** Feeds the decoder in the given pieces; lists each packet's type and data length. */
    private static List<String> decode(byte[]... pieces) {
        final List<String> packets = new ArrayList<>();
        ClientDecoder decoder = new ClientDecoder();
        decoder.registerCallback(new ClientDecoder.ClientDecoderListener() {
            @Override
            public void onPacketParsingComplete(RemoteControlProtocol.Packet packet) {
                // Only the type and length are recorded, so the comparison does not depend on
                // payload bytes.
                packets.add(packet.type + ":" + packet.dataLength);
            }

            @Override
            public void onDecoderError() {
                packets.add("error");
            }
        });
        for (byte[] piece : pieces) {
            decoder.write(piece, piece.length);
        }
        return packets;
    }

    private static byte[] join(byte[] a, byte[] b) {
        // copyOf pads a to the combined length, and arraycopy then fills the tail with b.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Test
    public void aPacketsDataIsSkippedToTheNextPacket() {
        // 200 samples are 400 bytes: 0x0190, whose low byte is negative as a Java byte
        byte[] stream = join(ClientEncoder.encodeAudioChunk(new short[200], 200),
                ClientEncoder.encodeCommand(RemoteControlProtocol.PacketType.SERVER_WISH_TO_STOP_RECORDING));
        assertEquals(Arrays.asList("3:400", "103:0"), decode(stream));
    }

    @Test
    public void aPacketSplitAcrossReadsIsKept() {
        // The key name "mic" is three bytes, matching the expected data length of 3.
        byte[] stream = join(ClientEncoder.encodeKeyCommand("mic"),
                ClientEncoder.encodeCommand(RemoteControlProtocol.PacketType.SERVER_ALLOW_TO_START_RECORDING));
        // Split runs from 1 to length minus 1, so both writes are non-empty; at split 1 the first
        // write holds one byte.
        for (int split = 1; split < stream.length; split++) {
            assertEquals("split at " + split, Arrays.asList("1:3", "101:0"),
                    decode(Arrays.copyOf(stream, split), Arrays.copyOfRange(stream, split, stream.length)));
        }
    }
}
