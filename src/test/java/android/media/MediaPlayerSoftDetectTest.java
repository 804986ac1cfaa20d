/*
 * Checks the broadcasts that MediaPlayerSoftDetect sends for each play event, driving it with a
 * StubMediaPlayer whose public fields the tests set before each event. setUp builds a fresh HLS
 * live player and reporter for every test, with the "mobile" reporter name chosen. send records
 * the broadcast count before the event and returns the first new intent, or null when the reporter
 * sent nothing. The tests cover the extras of each report type, the conditions under which
 * getSoftDetectInst returns null, the orders of events that are suppressed, and how stream type
 * and codec names are derived from the player's answers.
 */
package android.media;

import static android.media.MediaPlayerSoftDetect.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerSoftDetectTest {

	/**
	 * livemode=1 together with source type 2 gives PROGRAM_TYPE "HLS Live".
	 */
	private final static String URL = "http://127.0.0.1:8080/live/ch1.m3u8?livemode=1";

	private Application mApp;
	private StubMediaPlayer mPlayer;
	private MediaPlayerSoftDetect mDetect;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		SystemProperties.set("persist.sys.softdetect.name", "mobile");
		mPlayer = new StubMediaPlayer();
		mPlayer.mstrMediaUrl = URL;
		mPlayer.mConnectId = 17;
		mPlayer.mstrDemuxerName = "hls";
		mPlayer.mSourceType = 2;
		mPlayer.mBitRate = 2500000;
		mPlayer.mVideoFormat = 4;
		mPlayer.mFrameRate = 25;
		mPlayer.mMediaWidth = 1920;
		mPlayer.mMediaHeight = 1080;
		mPlayer.mAudioTracks.add(new StubMediaPlayer.AudioTrack("chi", 2, 2, 48000));
		mPlayer.mAudioTracks.add(new StubMediaPlayer.AudioTrack("eng", 3, 6, 48000));
		mPlayer.mAudioId = 1;
		mPlayer.mBufferSizeKB = 2048;
		// 8500 ms is chosen so the report shows the truncation to whole seconds: SECONDS is 8.
		mPlayer.mBufferDurationMs = 8500;
		mPlayer.mstrServerIP = "127.0.0.1";
		mPlayer.mServerPort = 8080;
		mPlayer.mDuration = 3600000;
		mDetect = MediaPlayerSoftDetect.getSoftDetectInst(mPlayer, mApp);
	}

	/* 发送事件, 返回它的广播, 被抑制时为null */
	private Intent send(int what, long argValue) {
		// Robolectric keeps every broadcast the application sent, so growth in this list is what
		// tells a sent report from a suppressed one.
		int before = shadowOf(mApp).getBroadcastIntents().size();
		mDetect.sendSoftDetectMsg(what, argValue, null);
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		if (sent.size() == before) {
			return null;
		}
		// Only the first new broadcast is checked and returned, which assumes one event sends at
		// most one report.
		assertEquals("MEDIA_PLAY_MONITOR_MESSAGE", sent.get(before).getAction());
		return sent.get(before);
	}

	@Test
	public void reporterForMobile() {
		assertEquals(10000, mDetect.getBufferPlayerbleCycle());
	}

	@Test
	public void prepareReportsIdUrlAndLastKnownVideo() {
		Intent prepare = send(MESSAGE_PLAY_PREPARE, 0);
		assertEquals("PLAY_PREPARE", prepare.getStringExtra("TYPE"));
		assertEquals(17, prepare.getIntExtra("ID", 0));
		assertEquals(URL, prepare.getStringExtra("URL"));
		assertTrue(prepare.hasExtra("START_TIME"));
		// The first PREPARE has no video extras. After START reads the video info, a second
		// PREPARE carries the last known width, frame rate and codec.
		send(MESSAGE_PLAY_START, 0);
		prepare = send(MESSAGE_PLAY_PREPARE, 0);
		assertEquals(1920L, prepare.getLongExtra("MediaWidthResolution", 0));
		assertEquals(25, prepare.getIntExtra("FrameRate", 0));
		assertEquals("H264", prepare.getStringExtra("EncodeType"));
	}

	@Test
	public void startReportsStreamFacts() {
		send(MESSAGE_PLAY_PREPARE, 0);
		// 61500 ms is reported as PLAY_TIME 61, so the ms value is truncated to seconds, not
		// rounded.
		mPlayer.mPosition = 61500;
		Intent start = send(MESSAGE_PLAY_START, 0);
		assertEquals("PLAY_START", start.getStringExtra("TYPE"));
		assertEquals(61, start.getIntExtra("PLAY_TIME", 0));
		assertTrue(start.hasExtra("END_TIME"));
		assertEquals("127.0.0.1", start.getStringExtra("ServerIP"));
		assertEquals(8080, start.getIntExtra("ServerPort", 0));
		assertEquals("HLS Live", start.getStringExtra("PROGRAM_TYPE"));
		assertEquals(1920L, start.getLongExtra("WIDTH", 0));
		assertEquals(1080L, start.getLongExtra("HEIGHT", 0));
		assertEquals(25, start.getIntExtra("FrameRate", 0));
		assertEquals("H264", start.getStringExtra("VIDEO_CODEC"));
		assertEquals(2500000, start.getIntExtra("BITRATE", 0));
		assertEquals("AAC", start.getStringExtra("AUDIO_CODEC"));
	}

	@Test
	public void seekReportsTargetThenEnd() {
		// The position is still 0 here, so PLAY_TIME 120 comes from the argValue 120500,
		// truncated. SEEK_END then reads the position instead.
		Intent seek = send(MESSAGE_SEEK_START, 120500);
		assertEquals("SEEK_START", seek.getStringExtra("TYPE"));
		assertEquals(120, seek.getIntExtra("PLAY_TIME", 0));
		mPlayer.mPosition = 121000;
		seek = send(MESSAGE_SEEK_END, 0);
		assertEquals("SEEK_END", seek.getStringExtra("TYPE"));
		assertEquals(121, seek.getIntExtra("PLAY_TIME", 0));
	}

	@Test
	public void pauseThenResumeWithStreamFacts() {
		send(MESSAGE_PLAY_PREPARE, 0);
		mPlayer.mPosition = 30000;
		Intent pause = send(MESSAGE_PLAY_PAUSE, 0);
		assertEquals("PAUSE_MESSAGE", pause.getStringExtra("TYPE"));
		assertEquals(30, pause.getIntExtra("PLAY_TIME", 0));
		Intent resume = send(MESSAGE_PLAY_RESUME, 0);
		assertEquals("RESUME_MESSAGE", resume.getStringExtra("TYPE"));
		assertEquals(URL, resume.getStringExtra("URL"));
		assertEquals(2500000, resume.getIntExtra("BITRATE", 0));
		assertEquals("H264", resume.getStringExtra("VIDEO_CODEC"));
	}

	@Test
	public void bufferStartTwoSecondsBackThenEnd() {
		send(MESSAGE_PLAY_PREPARE, 0);
		Intent start = send(MESSAGE_BUFFER_START, 0);
		assertEquals("BUFFER_START", start.getStringExtra("TYPE"));
		Intent end = send(MESSAGE_BUFFER_END, 0);
		assertEquals("BUFFER_END", end.getStringExtra("TYPE"));
		// With no time passing between the two events, the 2000 ms gap comes only from
		// BUFFER_START being dated two seconds back.
		assertEquals(2000, end.getLongExtra("END_TIME", 0) - start.getLongExtra("START_TIME", 0));
	}

	@Test
	public void playableReportCarriesBuffer() {
		send(MESSAGE_PLAY_PREPARE, 0);
		Intent report = send(MESSAGE_BUFFER_LENGTH, 0);
		assertEquals("PLAYABE_REPORT", report.getStringExtra("TYPE"));
		// BYTES carries the stub's KB figure unchanged (2048), and SECONDS is 8500 ms truncated to
		// 8.
		assertEquals(2048L, report.getLongExtra("BYTES", 0));
		assertEquals(8L, report.getLongExtra("SECONDS", 0));
	}

	@Test
	public void stopReportsPlayTimeAtMostDuration() {
		// With a duration of 100000 ms, a position of 101000 is capped, so PLAY_TIME is 100.
		mPlayer.mDuration = 100000;
		send(MESSAGE_PLAY_START, 0);
		mPlayer.mPosition = 101000;
		Intent stop = send(MESSAGE_PLAY_STOP, 0);
		assertEquals("PLAY_QUIT", stop.getStringExtra("TYPE"));
		assertEquals(100, stop.getIntExtra("PLAY_TIME", 0));
		// A new START is needed after each STOP, since suppressedOutOfOrder shows a second STOP in
		// a row sends nothing.
		send(MESSAGE_PLAY_START, 0);
		mPlayer.mPosition = 40000;
		assertEquals(40, send(MESSAGE_PLAY_STOP, 0).getIntExtra("PLAY_TIME", 0));
		// A duration of 0 applies no cap, so the full 240000 ms position gives 240.
		mPlayer.mDuration = 0;
		send(MESSAGE_PLAY_START, 0);
		mPlayer.mPosition = 240000;
		assertEquals(240, send(MESSAGE_PLAY_STOP, 0).getIntExtra("PLAY_TIME", 0));
	}

	@Test
	public void bitrateChangeWithSegmentOnly() {
		send(MESSAGE_PLAY_PREPARE, 0);
		Intent change = send(MESSAGE_BITRATE_CHANGE, 0);
		assertEquals("BITRATE_CHANGE", change.getStringExtra("TYPE"));
		// OLDID is the connect id 17. With no segment URL the stub answers the segment query with
		// status -1, and the report then omits TO_URL.
		assertEquals(17, change.getIntExtra("OLDID", 0));
		assertFalse(change.hasExtra("TO_URL"));
		mPlayer.mSegmentBandwidth = 4000000;
		mPlayer.mstrSegmentUrl = "http://127.0.0.1:8080/live/ch1_4000k/seg_1.ts";
		change = send(MESSAGE_BITRATE_CHANGE, 0);
		assertEquals(4000000, change.getIntExtra("TO_BITRATE", 0));
		assertEquals(mPlayer.mstrSegmentUrl, change.getStringExtra("TO_URL"));
	}

	@Test
	public void audioCodecChangeReportsNewCodec() {
		send(MESSAGE_PLAY_START, 0);
		// Unlike suppressedOutOfOrder, where the id stays 1 and no report follows, switching to
		// track 2 (format 3) yields a report with "AC3".
		mPlayer.mAudioId = 2;
		Intent change = send(MESSAGE_AUD_CODEC_CHANGE, 0);
		assertEquals("AUDIO_CODEC", change.getStringExtra("TYPE"));
		assertEquals("AC3", change.getStringExtra("audio_codec"));
	}

	@Test
	public void reporterOnlyForKnownNamesWithPlayerAndContext() {
		SystemProperties.set("persist.sys.softdetect.name", "telecom.gz");
		// "telecom.gz" selects a reporter with a 1000 ms cycle.
		assertEquals(1000, MediaPlayerSoftDetect.getSoftDetectInst(mPlayer, mApp).getBufferPlayerbleCycle());
		assertNull(MediaPlayerSoftDetect.getSoftDetectInst(null, mApp));
		assertNull(MediaPlayerSoftDetect.getSoftDetectInst(mPlayer, null));
		// With service.media.hiplayer set to "false", no reporter is made even for a known name;
		// it is set back to "true" so the last check fails only because of the name.
		SystemProperties.set("service.media.hiplayer", "false");
		assertNull(MediaPlayerSoftDetect.getSoftDetectInst(mPlayer, mApp));
		SystemProperties.set("service.media.hiplayer", "true");
		SystemProperties.set("persist.sys.softdetect.name", "other");
		assertNull(MediaPlayerSoftDetect.getSoftDetectInst(mPlayer, mApp));
	}

	@Test
	public void suppressedBeforePrepare() {
		// Before PREPARE, none of these events are reported.
		assertNull(send(MESSAGE_BUFFER_START, 0));
		assertNull(send(MESSAGE_BUFFER_LENGTH, 0));
		assertNull(send(MESSAGE_SEEK_END, 0));
		assertNull(send(MESSAGE_PLAY_RESUME, 0));
		assertNull(send(MESSAGE_BLURREDSCREEN_START, 0));
	}

	@Test
	public void suppressedOutOfOrder() {
		send(MESSAGE_PLAY_PREPARE, 0);
		send(MESSAGE_PLAY_START, 0);
		assertNull(send(MESSAGE_BUFFER_END, 0));
		assertNull(send(MESSAGE_AUD_CODEC_CHANGE, 0));
		send(MESSAGE_SEEK_START, 5000);
		// A second SEEK_START while a seek is open is dropped, as is BUFFER_START during that
		// seek; after SEEK_END, buffering is reported again.
		assertNull(send(MESSAGE_SEEK_START, 6000));
		assertNull(send(MESSAGE_BUFFER_START, 0));
		send(MESSAGE_SEEK_END, 0);
		send(MESSAGE_BUFFER_START, 0);
		assertNull(send(MESSAGE_BUFFER_START, 0));
		send(MESSAGE_PLAY_STOP, 0);
		assertNull(send(MESSAGE_PLAY_STOP, 0));
	}

	@Test
	public void playableReportSuppressedWhenInvokeFails() {
		send(MESSAGE_PLAY_PREPARE, 0);
		// After release, the stub's invoke throws. The BUFFER_LENGTH report needs invoke, so
		// nothing is sent, and the exception does not reach the test.
		mPlayer.release();
		assertNull(send(MESSAGE_BUFFER_LENGTH, 0));
	}

	@Test
	public void streamTypeFromDemuxerSourceTypeAndUrl() {
		// Each row gives demuxer name, source type, URL suffix and expected PROGRAM_TYPE. Source
		// type 2 splits on livemode (2 Shift, 4 Replay, absent Unknow), type 0 is VoD, and an
		// unmatched or null demuxer gives no PROGRAM_TYPE.
		Object[][] cases = {
			{ "hls", 2, "?livemode=2", "HLS Shift" },
			{ "hls", 2, "?livemode=4", "HLS Replay" },
			{ "hls", 2, "", "HLS Unknow" },
			{ "hls", 0, "", "HLS VoD" },
			{ "mov,mp4,m4a,3gp,3g2,mj2", 0, "", "MP4/TS" },
			{ "mpegts", 0, "", "MP4/TS" },
			{ "flv", 0, "", "FLV" },
			{ "avi", 0, "", null },
			{ null, 0, "", null },
		};
		for (Object[] c : cases) {
			mPlayer.mstrDemuxerName = (String) c[0];
			mPlayer.mSourceType = (Integer) c[1];
			mPlayer.mstrMediaUrl = "http://127.0.0.1/a.m3u8" + c[2];
			// PREPARE is sent in every round so that the following START is reported with the new
			// demuxer and URL.
			send(MESSAGE_PLAY_PREPARE, 0);
			assertEquals(c[0] + " " + c[1] + c[2], c[3], send(MESSAGE_PLAY_START, 0).getStringExtra("PROGRAM_TYPE"));
		}
	}

	@Test
	public void codecIndexOutsideTableGivesEmptyCodec() {
		// Format 99 lies outside both codec tables, and the reports then carry an empty string
		// instead of leaving the extra out.
		mPlayer.mVideoFormat = 99;
		mPlayer.mAudioTracks.get(0).mFormat = 99;
		Intent start = send(MESSAGE_PLAY_START, 0);
		assertEquals("", start.getStringExtra("VIDEO_CODEC"));
		assertEquals("", start.getStringExtra("AUDIO_CODEC"));
	}
}
