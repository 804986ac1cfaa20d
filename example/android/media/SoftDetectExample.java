/*
 * 示例: 扮演设备播放器, 用原生播放器的替身 (stubs/) 播放一路HLS直播, 依次发送一次播放的各个事件,
 * 并打印收到的每条 MEDIA_PLAY_MONITOR_MESSAGE 广播. 运行: mvn -B test -Dtest=SoftDetectExample
 */
package android.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemProperties;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The persist.sys.softdetect.name property is read when the reporter is created, so it is set
 * first; with "mobile" the tests expect a 10000 ms report cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftDetectExample {

	@Test
	public void play() {
		Application ctx = RuntimeEnvironment.getApplication();
		// Set before getSoftDetectInst, because the tests show that an unknown name there gives
		// null instead of a reporter.
		SystemProperties.set("persist.sys.softdetect.name", "mobile");

		StubMediaPlayer player = new StubMediaPlayer();
		player.mstrMediaUrl = "http://127.0.0.1:8080/live/channel1.m3u8?livemode=1";
		player.mConnectId = 17;
		player.mstrDemuxerName = "hls,applehttp";
		player.mSourceType = 2;
		player.mBitRate = 2500000;
		player.mVideoFormat = 4; // H264
		player.mFrameRate = 25;
		player.mMediaWidth = 1920;
		player.mMediaHeight = 1080;
		player.mVideoRate = 2300000;
		// Track formats 2 and 3 are shown as AAC and AC3 in the reports, and mAudioId picks the
		// track counting from 1.
		player.mAudioTracks.add(new StubMediaPlayer.AudioTrack("chi", 2, 2, 48000)); // AAC
		player.mAudioTracks.add(new StubMediaPlayer.AudioTrack("eng", 3, 6, 48000)); // AC3
		player.mAudioId = 1;
		player.mBufferSizeKB = 2048;
		player.mBufferDurationMs = 8000;
		player.mstrServerIP = "127.0.0.1";
		player.mServerPort = 8080;
		player.mDuration = 3600000; // 时移窗口一小时

		MediaPlayerSoftDetect detect = MediaPlayerSoftDetect.getSoftDetectInst(player, ctx);
		// The receiver is registered before any event is sent, so every MEDIA_PLAY_MONITOR_MESSAGE
		// broadcast from this run reaches it.
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder line = new StringBuilder(intent.getStringExtra("TYPE") + ":");
				// The extra keys are sorted so each printed line has a fixed order, and TYPE is
				// left out here because it already heads the line.
				for (String key : new TreeSet<String>(intent.getExtras().keySet())) {
					if (!"TYPE".equals(key)) {
						line.append(" ").append(key).append("=").append(intent.getExtras().get(key));
					}
				}
				System.out.println(line);
			}
		}, new IntentFilter("MEDIA_PLAY_MONITOR_MESSAGE"), Context.RECEIVER_EXPORTED);
		System.out.println("report cycle: " + detect.getBufferPlayerbleCycle() + " ms");

		// The events follow the order of a real play. The tests show that events sent before
		// PREPARE, an END without its START, or a second START are dropped without a broadcast.
		send(detect, MediaPlayerSoftDetect.MESSAGE_PLAY_PREPARE, 0);
		// The position is set before each event because the report reads the player's current
		// position when the event is sent, so 1000 prints as PLAY_TIME 1.
		player.mPosition = 1000;
		send(detect, MediaPlayerSoftDetect.MESSAGE_PLAY_START, 0);
		player.mPosition = 30000;
		// For SEEK_START, argValue is the seek target in ms, and the report takes its PLAY_TIME
		// from it rather than from mPosition.
		send(detect, MediaPlayerSoftDetect.MESSAGE_SEEK_START, 120000);
		player.mPosition = 120000;
		send(detect, MediaPlayerSoftDetect.MESSAGE_SEEK_END, 0);
		player.mPosition = 150000;
		send(detect, MediaPlayerSoftDetect.MESSAGE_PLAY_PAUSE, 0);
		send(detect, MediaPlayerSoftDetect.MESSAGE_PLAY_RESUME, 0);
		player.mPosition = 180000;
		// BUFFER_START is stamped two seconds back, so even this instant BUFFER_END shows END_TIME
		// − START_TIME = 2000.
		send(detect, MediaPlayerSoftDetect.MESSAGE_BUFFER_START, 0);
		send(detect, MediaPlayerSoftDetect.MESSAGE_BUFFER_END, 0);
		send(detect, MediaPlayerSoftDetect.MESSAGE_BUFFER_LENGTH, 0);
		// Without segment fields the BITRATE_CHANGE report carries no TO_BITRATE or TO_URL.
		player.mSegmentBandwidth = 4000000;
		player.mstrSegmentUrl = "http://127.0.0.1:8080/live/channel1_4000k/seg_120.ts";
		send(detect, MediaPlayerSoftDetect.MESSAGE_BITRATE_CHANGE, 0);
		player.mAudioId = 2;
		send(detect, MediaPlayerSoftDetect.MESSAGE_AUD_CODEC_CHANGE, 0);
		player.mPosition = 240000;
		send(detect, MediaPlayerSoftDetect.MESSAGE_PLAY_STOP, 0);
	}

	/* 发送事件, 并让主线程把广播送到接收者 */
	private static void send(MediaPlayerSoftDetect detect, int what, long argValue) {
		detect.sendSoftDetectMsg(what, argValue, null);
		// The queued broadcast is run on the main looper now, so each event's line prints before
		// the next event is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
