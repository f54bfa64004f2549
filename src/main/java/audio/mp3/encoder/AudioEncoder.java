/*
 * Records from the microphone into an MP3 file on a worker thread driven by a flag. startRecording
 * opens the file, sets up LAME and AudioRecord, and starts the thread. The thread reads 100 ms of
 * PCM at a time, widens it, encodes it and writes the frames until the flag is cleared, then
 * flushes and releases everything. stopRecording clears the flag and waits for that thread. Each
 * start needs its stop before the next start, because only the latest thread is kept.
 */
package audio.mp3.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone with AudioRecord (44.1 kHz, mono, 16 bit) and writes it to a file as MP3
 * at 64 kbit/s, encoded on its own thread by jump3r's LAME. The encoder's modules are wired here as
 * jump3r's LameEncoder wires them, since LameEncoder itself needs javax.sound, which Android lacks.
 */
public class AudioEncoder {
    private static final int SAMPLE_RATE = 44100;

    /**
     * Volatile so the worker thread sees the write from stopRecording, and callers see the one
     * made after a write failure.
     */
    private volatile boolean recording;
    private Thread thread;

    public boolean isRecording() {
        return recording;
    }

    /**
     * Every module gets its collaborators before lame_init; the flags are set between lame_init
     * and lame_init_params, which fixes them for encoding.
     */
    private static LameGlobalFlags init(Lame lame) {
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version version = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, version, id3, mpg);
        bs.setModules(ga, mpg, version, vbr);
        id3.setModules(bs, version);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, version);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.brate = 64;
        flags.quality = 5;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);
        return flags;
    }

    public void startRecording(File file) throws FileNotFoundException {
        final FileOutputStream out = new FileOutputStream(file);
        final Lame lame = new Lame();
        final LameGlobalFlags flags = init(lame);
        // SAMPLE_RATE / 10 = 4410 samples, which is 100 ms of mono audio per read.
        final short[] pcm = new short[SAMPLE_RATE / 10];
        final int[] samples = new int[pcm.length];
        // LAME's worst-case output bound of 1.25 times the sample count plus 7200 bytes: 5512 +
        // 7200 = 12712.
        final byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200];
        // Two bytes per 16-bit sample gives 8820 bytes, or the device minimum if that is larger.
        int bufferSize = Math.max(pcm.length * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        recording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        // LAME takes 32-bit samples: a 16-bit sample goes in the upper half
                        for (int i = 0; i < read; i++) {
                            // Example: sample 1000 becomes 1000 << 16 = 65536000.
                            samples[i] = pcm[i] << 16;
                        }
                        if (read > 0) {
                            // The same array is passed as both the left and the right input. A
                            // read of 0 or less writes nothing.
                            out.write(mp3, 0, lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length));
                        }
                    }
                    // Writes out whatever frames LAME still buffers once the flag is cleared; the
                    // join in stopRecording waits for this.
                    out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
                } catch (IOException e) {
                    // Clears the flag so isRecording reports the stop; the finally block still
                    // releases everything.
                    recording = false;
                } finally {
                    // Runs on every exit, so the microphone, the encoder and the file are released
                    // even after a write failure.
                    audioRecord.stop();
                    audioRecord.release();
                    lame.lame_close(flags);
                    try {
                        out.close();
                    } catch (IOException e) {
                        // nothing more to write
                    }
                }
            }
        }, "AudioEncoder");
        thread.start();
    }

    /**
     * Returns once the last frames are written and the file is closed.
     */
    public void stopRecording() {
        // Must follow startRecording. The thread checks the flag only after each read, so stopping
        // can take up to one 100 ms read.
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status; the recording thread may then still be finishing.
            Thread.currentThread().interrupt();
        }
    }
}
