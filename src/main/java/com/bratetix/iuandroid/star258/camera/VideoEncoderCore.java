/*
 * Encodes video frames drawn onto an input Surface to H.264 and PCM audio to AAC with MediaCodec.
 * It routes the encoded output two ways: into an MPEG-4 file through MediaMuxer when an output
 * file is given, and as timestamped RtmpPacket objects for an RTMPMuxer connection.
 * offerAudioEncoder feeds audio and first drains pending audio output, while drainEncoder pulls
 * video output. Both drains append packets to a shared synchronized list that a background upload
 * thread empties in order into the RTMP muxer. The file muxer starts only when the video encoder
 * reports its output format, and both tracks are added at that moment. Teardown runs through
 * drainEncoder(true) or drainEncoderStop, followed by release.
 */
package com.bratetix.iuandroid.star258.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.bratetix.rtmp.RTMPMuxer;
import com.bratetix.rtmp.RtmpPacket;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({"NewApi", "InlinedApi"})
@TargetApi(18)
public class VideoEncoderCore {
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 15;               //每秒15帧
    private static final int IFRAME_INTERVAL = 5;           //5s一个关键帧
    // Static and reset when an instance is created, so only the first video codec-config buffer
    // of each instance is queued for RTMP.
    private static boolean videoHeaderSended = false;
    byte[] m_info = null;

    private static final String TAG = "VideoEncode";
    private static boolean VERBOSE = false;           //是否打印日志

    private MediaCodec mEncoderVideo = null;
    private MediaCodec mEncoderAudio = null;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private MediaCodec.BufferInfo mAudioBufferInfo = null;
    private Surface mInputSurface = null;
    private MediaMuxer mMuxer = null;

    // Track indices returned by MediaMuxer.addTrack; they stay -1 until drainEncoder handles the
    // video format change.
    private int mTrackIndexVideo =0;
    private int mTrackIndexAudio = 0;
    private boolean mMuxerStarted = false;

    // Per-stream zero points in microseconds, where 0 means not yet captured; a first pts of
    // 2_000_000 and a later one of 2_066_666 give an RTMP timestamp of 66 ms.
    private long startTSVideo =0;
    private long startTSAudio =0;
    private boolean rtmpConnected =false;
    
    // The upload loop runs only while this field equals its own thread; volatile makes the null
    // written by stopUploadThread visible to that loop so it exits.
    private volatile Thread uploadThread = null;
    private RTMPMuxer mRtmpMuxer = null;
    private boolean isDrainEncoderStop=false;
    // Monitor that producers notify after each packet is appended, so the upload thread can be
    // woken.
    private Object mReadyFence = new Object();
    // FIFO shared between the encoding caller and the upload thread; the synchronized wrapper
    // makes each single add or remove atomic.
    private List packets = Collections.synchronizedList(new ArrayList());

    // Configures and starts both encoders, opens the file muxer only for a non-null file, then
    // opens RTMP; IOException comes from codec or muxer creation, and the upload thread starts
    // only when open returns a value >= 0.
    public VideoEncoderCore(int width, int height, int bitrate, File outputFile,String rtmpaddr)throws IOException{

        mBufferInfo = new MediaCodec.BufferInfo();
        mAudioBufferInfo = new MediaCodec.BufferInfo();
        videoHeaderSended = false;
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
        //颜色空间 从 MediaCodecInfo.CodecCapabilities 中选择
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        //比特率 比特率越大，则一定时间内传送的数据量越大，体现在画面中就是道路或者草地等细节的画面更加细腻，码率是指一个视频文件在codec解码或者播放的时候，1秒内的数据量。码率越大，单位时间内取样率就越大
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        //帧率 帧数越大，画面流更流畅
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        //关键帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        if (VERBOSE) Log.d(TAG, "format: " + format);
        //创建一个编码器
        mEncoderVideo = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        //配置MediaFormat
        mEncoderVideo.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = mEncoderVideo.createInputSurface();
        mEncoderVideo.start();

        // 44.1 kHz stereo AAC-LC at 64 kbps; an offered chunk larger than the dequeued input
        // buffer makes put throw, and offerAudioEncoder catches this and drops the chunk.
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        mEncoderAudio = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        mEncoderAudio.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoderAudio.start();

        // With no file, mMuxer stays null and every file-writing branch in both drains is skipped,
        // so output goes only to RTMP.
        if (outputFile!=null) {
            mMuxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        
        mRtmpMuxer = new RTMPMuxer();
        // A non-negative result counts as connected; the timestamps are zeroed so the first
        // encoded buffers of each stream define time zero.
        int open = mRtmpMuxer.open(rtmpaddr);
            if(open >= 0) {
                rtmpConnected = true;
                startTSVideo = 0;
                startTSAudio = 0;
            }else{
                rtmpConnected = false;

            }

        // -1 marks tracks as not yet added; mMuxerStarted false blocks audio file writes until
        // drainEncoder starts the muxer.
        mTrackIndexVideo = -1;
        mTrackIndexAudio = -1;
        mMuxerStarted = false;


        if (open >= 0) {
            // uploadThread is assigned before start(), so the new thread's first check sees itself
            // and enters the loop.
            synchronized (mReadyFence) {
                uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (uploadThread == Thread.currentThread()) {
                            if (packets.size() >= 0) {
                                // Removes from the head until empty, so video and audio go out
                                // interleaved in the order the drains queued them.
                                while (packets.size() > 0) {
                                    RtmpPacket rtmpPacket = (RtmpPacket) packets.remove(0);
                                    if (rtmpPacket != null) {
                                        Log.d("rtmpwrite", "write" + rtmpPacket.type);
                                        if(rtmpPacket.type == RtmpPacket.VIDEO) {

                                            // The timestamp passed is milliseconds relative to the
                                            // first pts of that stream.
                                            mRtmpMuxer.writeVideo(rtmpPacket.data, 0, rtmpPacket.data.length, rtmpPacket.ts, 0);
                                        } else {
                                            mRtmpMuxer.writeAudio(rtmpPacket.data, 0, rtmpPacket.data.length, rtmpPacket.ts, 0);
                                        }
                                    }
                                }
                            } else {
                                try {
                                    mReadyFence.wait();
                                } catch (InterruptedException ie) {}
                            }
                        }
                    }
                }, "Rtmp Upload Thread");
                uploadThread.start();
            }
        }

    }

    /**
     * 获取一个Surface对象
     */
    public Surface getInputSurface() {
        // Frames rendered into this surface become the video encoder's input; the surface belongs
        // to the encoder created in the constructor.
        return mInputSurface;
    }
    /**
     * 释放编码器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release() {
        // Stops and releases both codecs and the file muxer; stop is only called on a started
        // muxer, because MediaMuxer throws if stopped before start, and nulling each field makes a
        // repeated call a no-op.
        if (VERBOSE) Log.d(TAG, "releasing encoder objects");
        if (mEncoderVideo != null) {
            mEncoderVideo.stop();
            mEncoderVideo.release();
            mEncoderVideo = null;
        }
        if (mEncoderAudio!= null) {
            mEncoderAudio.stop();
            mEncoderAudio.release();
            mEncoderAudio = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }

    }

    // Signals end of input to the video encoder and, if connected, stops the upload thread before
    // closing RTMP; it does not drain the remaining output itself.
    public void drainEncoderStop() {
        isDrainEncoderStop = true;
        mEncoderVideo.signalEndOfInputStream();
        if (rtmpConnected) {
            stopUploadThread();
            mRtmpMuxer.close();
            startTSVideo = 0;
            startTSAudio = 0;
            rtmpConnected =false;
            uploadThread=null;

        }

    }
    // Clears the field first so the loop sees the change and exits, then joins, so callers close
    // the RTMP muxer only after the thread has stopped writing; on interrupt it restores the flag
    // and returns without waiting.
    private void stopUploadThread() {
        Thread t = uploadThread;
        uploadThread = null;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }
    // Pulls every available audio output buffer; with endOfStream false it returns at the first
    // TRY_AGAIN_LATER after waiting up to 10 ms, and with true it keeps polling until a buffer
    // carries the end-of-stream flag.
    @SuppressLint("NewApi")
    private void drainAudioEncoder(boolean endOfStream) {
        if (mEncoderAudio != null) {

            if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

            final int TIMEOUT_USEC = 10000;
            ByteBuffer[] encoderOutputBuffers = mEncoderAudio.getOutputBuffers();
            while (true) {
                int encoderStatus = mEncoderAudio.dequeueOutputBuffer(mAudioBufferInfo, TIMEOUT_USEC);
                // While the base is 0 it takes whatever presentationTimeUs the info holds, so the
                // first nonzero audio timestamp becomes the zero point.
                if (startTSAudio == 0) {
                    startTSAudio = mAudioBufferInfo.presentationTimeUs;
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                    // no output available yet
                    if (!endOfStream) {
                        break;      // out of while
                    } else {
                        if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoderAudio.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                } else if (encoderStatus < 0) {
                    // let's ignore it
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                } else {
                    // Output indices refer to the array from getOutputBuffers, which is why it is
                    // refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Copies the encoded bytes out before the buffer is handed back, because the
                    // RTMP packet outlives the codec buffer.
                    byte[] outData = new byte[mAudioBufferInfo.size];
                    encodedData.get(outData);
                    if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        Log.d(TAG, "音频配置信息:=" + outData.length);

                        // Zeroing size keeps the codec-config buffer out of both the RTMP queue
                        // and the file write below.
                        mAudioBufferInfo.size = 0;
                    }
                    if (mAudioBufferInfo.size != 0) {
                        // The integer cast truncates, so a pts of 3_023_219 with a start of
                        // 3_000_000 gives a timestamp of 23 ms.
                        RtmpPacket packet = new RtmpPacket(outData, RtmpPacket.AUDIO, (int)((mAudioBufferInfo.presentationTimeUs -startTSAudio) / 1000));
                        packets.add(packet);

                        // notify must be called while holding the monitor; it wakes the upload
                        // thread if it is waiting.
                        synchronized (mReadyFence) {
                            mReadyFence.notify();
                        }
                    }

                    // Audio reaches the file only after drainEncoder has added both tracks and
                    // started the muxer; earlier audio output goes only to RTMP.
                    if (mAudioBufferInfo.size != 0 && mMuxer != null && mMuxerStarted) {
                        mMuxer.writeSampleData(mTrackIndexAudio, encodedData, mAudioBufferInfo);//写入数据
                    }

                    // Returns the buffer to the codec after both uses of encodedData; the buffer
                    // must not be touched after this call.
                    mEncoderAudio.releaseOutputBuffer(encoderStatus, false);
                    if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        } else {
                            if (VERBOSE) Log.d(TAG, "end of stream reached");
                        }
                        break;      // out of while
                    }
                }
            }
            System.nanoTime();
        }
    }
    // Drains pending output first so the codec can free input buffers, then waits without a
    // timeout for an input buffer; any exception is printed and the chunk is dropped.
    public void offerAudioEncoder(byte[] input,long pts) {

        drainAudioEncoder(false);
        try {
            // 拿到所有的缓存区
            ByteBuffer[] inputBuffers = mEncoderAudio.getInputBuffers();
            mEncoderAudio.getOutputBuffers();
            int inputBufferIndex = mEncoderAudio.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                // 清空缓存
                ((Buffer) inputBuffer).clear();
                // 开始为缓冲区填充数据
                inputBuffer.put(input);

                // pts is divided by 1000 to give microseconds, so it is expected in nanoseconds:
                // 1_500_000_000 becomes 1_500_000 µs.
                mEncoderAudio.queueInputBuffer(inputBufferIndex, 0, input.length, pts / 1000, 0);

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


    }
    /**
     * 从视频编码器取出编码后的数据
     *
     * @param endOfStream 是否结束编码
     */
    @SuppressLint("NewApi")
    public void drainEncoder(boolean endOfStream) {
        // Pulls encoded video output; with endOfStream true it first signals end of input and
        // tears down RTMP, then loops until the end-of-stream buffer arrives, so frames drained
        // after that point go only to the file.
        final int TIMEOUT_USEC = 10000;
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");
        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            mEncoderVideo.signalEndOfInputStream();

            if (rtmpConnected) {
                stopUploadThread();
                mRtmpMuxer.close();
                startTSVideo = 0;
                startTSAudio = 0;
                rtmpConnected = false;
                uploadThread = null;
            }
        }
        ByteBuffer[] encoderOutputBuffers = mEncoderVideo.getOutputBuffers();

        while (true) {
            int encoderStatus = mEncoderVideo.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // With endOfStream false the method returns once no output arrives within 10 ms;
            // otherwise it keeps polling.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoderVideo.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxer != null) {
                        // MediaMuxer accepts addTrack only before start, so a second format change
                        // cannot be handled and is rejected.
                        if (mMuxerStarted) {
                            throw new RuntimeException("format changed twice");
                        }
                        MediaFormat mVideoFormat = mEncoderVideo.getOutputFormat();//记录视频格式
                        mTrackIndexVideo = mMuxer.addTrack(mVideoFormat);//视频通道添加
                        
                        // The audio track is added here too, because no track can be added once
                        // the muxer starts on the next line.
                        mTrackIndexAudio = mMuxer.addTrack(mEncoderAudio.getOutputFormat());//音频通道添加
                    
                        mMuxer.start();//写入器启动，写入开始
                        mMuxerStarted = true;
                }
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                final byte[] outData = new byte[mBufferInfo.size];
                encodedData.get(outData);
                // The first output buffer's pts becomes the video zero point, including when that
                // buffer is the codec-config one.
                if (startTSVideo == 0) {
                    startTSVideo = mBufferInfo.presentationTimeUs;
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Size is zeroed so the config buffer skips the frame packet and file write
                    // below; its bytes, already copied into outData, are queued once as the stream
                    // header instead.
                    mBufferInfo.size = 0;

                    if(!videoHeaderSended){
                        RtmpPacket packet = new RtmpPacket(outData, RtmpPacket.VIDEO, (int)((mBufferInfo.presentationTimeUs -startTSVideo) / 1000));
                        packets.add(packet);
                        synchronized (mReadyFence) {
                            mReadyFence.notify();
                        }
                            videoHeaderSended = true;
                    }
                }


                // Every regular encoded frame is queued for RTMP whether or not a file muxer
                // exists.
                if ( mBufferInfo.size != 0) {
                    //保存或发送H264数据
                    RtmpPacket packet = new RtmpPacket(outData, RtmpPacket.VIDEO, (int)((mBufferInfo.presentationTimeUs -startTSVideo) / 1000));
                    packets.add(packet);


                    synchronized (mReadyFence) {
                        mReadyFence.notify();
                    }

                }

                // A file muxer that exists but has not started means a frame arrived before the
                // output format, which is treated as fatal.
                if (mBufferInfo.size != 0 && mMuxer != null) {
                        if (!mMuxerStarted) {
                            throw new RuntimeException("muxer hasn't started");
                        }
                        ((Buffer) encodedData).position(mBufferInfo.offset);
                        ((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);
                        // The position and limit just set select exactly the encoded bytes,
                        // undoing the advance made by the earlier get.
                        mMuxer.writeSampleData(mTrackIndexVideo, encodedData, mBufferInfo);

                        if (VERBOSE) {
                            Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer, ts=" +
                                    mBufferInfo.presentationTimeUs);
                        }
                }
                // The buffer is released only after its bytes have been copied and written to the
                // file.
                mEncoderVideo.releaseOutputBuffer(encoderStatus, false);
                // The end-of-stream buffer ends the loop; during a normal drain it is only logged
                // as unexpected.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (VERBOSE) Log.d(TAG, "end of stream reached");
                    }
                    break;
                }
            }

        }
    }

}
