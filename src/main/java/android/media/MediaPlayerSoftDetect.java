/*
 * Turns media player lifecycle events into broadcast intents with the action
 * "MEDIA_PLAY_MONITOR_MESSAGE", each carrying a TYPE string and extras that describe the playback
 * session. getSoftDetectInst creates an instance only when system properties enable it.
 * sendSoftDetectMsg routes an event code to a pack method, which fills the intent and may return
 * false so that nothing is sent. The pack methods share boolean flags that pair start and end
 * events and drop duplicates. Media details come from MediaPlayer.invoke queries and are cached in
 * fields; the ID and URL fetched on prepare are reused by every later message.
 */
package android.media;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemProperties;
import android.util.Log;

import java.text.SimpleDateFormat;

public class MediaPlayerSoftDetect {


	/**
	 * Intent extra keys and TYPE values; receivers match these exact strings, so changing any
	 * literal changes what is broadcast.
	 */
	private static final String MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE = "TYPE";
	private static final String MEDIA_INFO_EXTEND_STRING_PLAY_PREPARE = "PLAY_PREPARE";
	private static final String MEDIA_INFO_EXTEND_STRING_PLAY_START = "PLAY_START";
	private static final String MEDIA_INFO_EXTEND_STRING_SEEK_START = "SEEK_START";
	private static final String MEDIA_INFO_EXTEND_STRING_SEEK_END = "SEEK_END";
	private static final String MEDIA_INFO_EXTEND_STRING_PAUSE_MESSAGE = "PAUSE_MESSAGE";
	private static final String MEDIA_INFO_EXTEND_STRING_RESUME_MESSAGE = "RESUME_MESSAGE";
	private static final String MEDIA_INFO_EXTEND_STRING_BUFFER_START = "BUFFER_START";
	private static final String MEDIA_INFO_EXTEND_STRING_BUFFER_END = "BUFFER_END";
	private static final String MEDIA_INFO_EXTEND_STRING_NETWORK_ADJUST_BITRATE = "BITRATE_CHANGE";
	private static final String MEDIA_INFO_EXTEND_STRING_PLAYABE_REPORT = "PLAYABE_REPORT";
	private static final String MEDIA_INFO_EXTEND_STRING_PLAY_QUIT = "PLAY_QUIT";
	private static final String MEDIA_INFO_EXTEND_STRING_ID = "ID";
	private static final String MEDIA_INFO_EXTEND_STRING_URL = "URL";
	private static final String MEDIA_INFO_EXTEND_STRING_START_TIME = "START_TIME";
	private static final String MEDIA_INFO_EXTEND_STRING_BITRATE = "BITRATE";
	private static final String MEDIA_INFO_EXTEND_STRING_WIDTH = "WIDTH";
	private static final String MEDIA_INFO_EXTEND_STRING_HEIGHT = "HEIGHT";
	private static final String MEDIA_INFO_EXTEND_STRING_VIDEO_CODEC = "VIDEO_CODEC";
	private static final String MEDIA_INFO_EXTEND_STRING_AUDIO_CODEC = "AUDIO_CODEC";
	private static final String MEDIA_INFO_EXTEND_STRING_PLAY_TIME = "PLAY_TIME";
	private static final String MEDIA_INFO_EXTEND_STRING_END_TIME = "END_TIME";
	private static final String MEDIA_INFO_EXTEND_STRING_TIME= "TIME";
	private static final String MEDIA_INFO_EXTEND_STRING_BUFFER_LENGTH = "SECONDS";
	private static final String MEDIA_INFO_EXTEND_STRING_BUFFER_SIZE = "BYTES";
	private static final String MEDIA_INFO_EXTEND_STRING_SERVER_IP = "ServerIP";
	private static final String MEDIA_INFO_EXTEND_STRING_SERVER_PORT = "ServerPort";
	private static final String MEDIA_INFO_EXTEND_STRING_OLDID = "OLDID";
	private static final String MEDIA_INFO_EXTEND_STRING_TO_BITRATE = "TO_BITRATE";
	private static final String MEDIA_INFO_EXTEND_STRING_TO_URL = "TO_URL";
	/**
	 * This lower-case key carries the new codec in the codec-change message, while the upper-case
	 * AUDIO_CODEC is used both as that message's TYPE value and as an extra key in
	 * appendVideoAudioInfo.
	 */
	private static final String MEDIA_INFO_EXTEND_STRING_TO_AUDIO_CODEC = "audio_codec";
	private static final String MEDIA_INFO_EXTEND_PROGRAM_TYPE = "PROGRAM_TYPE";

	/**
	 * Only packMsgPlayPrepare sends these keys; appendVideoAudioInfo reports the same cached
	 * values under WIDTH, HEIGHT and FrameRate instead.
	 */
	private static final String MEDIA_INFO_EXTEND_STRING_MEDIA_WIDTH = "MediaWidthResolution";
	private static final String MEDIA_INFO_EXTEND_STRING_MEDIA_HEIGHT = "MediaHeightResolution";
	private static final String MEDIA_INFO_EXTEND_STRING_FRAME_RATE = "FrameRate";
	private static final String MEDIA_INFO_EXTEND_STRING_ENCODE_TYPE = "EncodeType";

	/**
	 * Event codes passed as `what` to sendSoftDetectMsg; only 3001 to 3010, 3013 and 3017 have
	 * cases, and every other code is logged and dropped.
	 */
	public final static int MESSAGE_PLAY_PREPARE = 3001;
	public final static int MESSAGE_PLAY_START = 3002;
	public final static int MESSAGE_SEEK_START = 3003;
	public final static int MESSAGE_SEEK_END = 3004;
	public final static int MESSAGE_PLAY_PAUSE = 3005;
	public final static int MESSAGE_PLAY_RESUME = 3006;
	public final static int MESSAGE_BUFFER_START = 3007;
	public final static int MESSAGE_BUFFER_END = 3008;
	public final static int MESSAGE_BUFFER_LENGTH = 3009;
	public final static int MESSAGE_PLAY_STOP = 3010;
	public final static int MESSAGE_BLURREDSCREEN_START = 3011;
	public final static int MESSAGE_BLURREDSCREEN_END = 3012;
	public final static int MESSAGE_BITRATE_CHANGE = 3013;
	public final static int MESSAGE_UNLOAD_START = 3014;
	public final static int MESSAGE_UNLOAD_END = 3015;
	public final static int MESSAGE_PLAY_ERROR = 3016;
	public final static int MESSAGE_AUD_CODEC_CHANGE = 3017;
	public final static int MESSAGE_FF_START = 3018;
	public final static int MESSAGE_FF_END = 3019;
	public final static int MESSAGE_VIDEO_IMPAIRMENT = 3020;

	/* 获取媒体URL */
	private final static int INVOKE_ID_CMD_GET_MEDIA_URL = 5500;
	/* 获取连接ID */
	private final static int INVOKE_ID_CMD_GET_CONNECT_ID = 5501;
	/* 获取DemuxerName */
	private final static int INVOKE_ID_CMD_GET_DEMUXER_NAME = 5502;
    /* 获取URL信息 */
	private final static int INVOKE_ID_CMD_GET_URL_INFO = 5550;

	/* 获取当前包缓冲的播放时间 */
	private final static int INVOKE_ID_CMD_GET_BUFFER_STATUS = 5310;
	/* 根据输入获取音视频参数，例如格式、分辨率、比特率 */
	private final static int INVOKE_ID_CMD_GET_FILE_INFO = 5028;
	/* 获取输入视频信息，例如格式、分辨率、比特率 */
	private final static int INVOKE_ID_CMD_GET_VIDEO_INFO = 5033;
	/* 根据输入获取音频参数，例如格式、采样率、比特率 */
	private final static int INVOKE_ID_CMD_GET_AUDIO_INFO = 5032;
	/* 获得当前的AUDIO PID/TID */
	private final static int INVOKE_ID_CMD_GET_AUDIO_ID = 5013;
	/* 返回seg 信息 */
	private final static int INVOKE_ID_CMD_GET_HLS_SEGMENT_INFO = 5303;


	/**
	 * Cache filled by the invoke queries; each query overwrites its fields, so a message reports
	 * whatever the most recent query left here.
	 */
	private int mConnectId = 0; // 连接ID
	private String mstrMediaUrl = ""; // 访问的媒体文件URL
	private int mFrameRate = 0; // 帧率
	private long mMediaWidth = 0; // 分辨率宽
	private long mMediaHeight = 0; // 分辨率高
	private String mstrVidEncodeType = ""; // 视频编码格式
	private String mstrAudEncodeType = ""; // 音频编码格式
	/**
	 * getFileInfo sets this to null before each query and assigns it only when it recognises the
	 * demuxer, so null means unrecognised and the PROGRAM_TYPE extra is then left out.
	 */
	private String mstrProgramType = "Unknow";// 码流类型
	private int mDuration = 0; // 时长，单位毫秒
	/**
	 * Written by both getFileInfo and getHlsSegmentInfo, so the last successful query wins;
	 * appendVideoAudioInfo replaces a zero with mVideoRate.
	 */
	private int mBitRate = 0; // Bitrate
	private int mVideoRate = 0;
	private int mServerPort = 0; // 服务器端口
	private String mstrServerIP = ""; // 服务器IP地址
	private long mBufferDurationS = 0; // 缓存可播放时长，单位秒
	private long mBufferSizeKB = 0; // 缓存大小，单位是KB

	/**
	 * getSoftDetectInst only constructs with a non-null player and context, and most pack methods
	 * call the player without checking it.
	 */
	private MediaPlayer mPlayer = null; //播放器对象
	private Context    mPlayerCtx = null;
	/**
	 * Chosen by getSoftDetectInst from the property value; this class only stores it and hands it
	 * back through getBufferPlayerbleCycle.
	 */
	private long mPlayableReportCycle = 0; // 缓冲上报周期

	/**
	 * Set once PLAY_QUIT is broadcast so repeated stops are dropped; only PLAY_START clears it.
	 */
	private boolean mbQuitFlag = false; // 是否发送了播放停止的标志变量
	private boolean mbNetworkMediaUrl = false; // URL是否为网络协议地址
	/**
	 * mbStart runs from prepare to stop and gates the buffer events, mbPause lets a resume be sent
	 * only after a pause, mbSeekFlag spans seek start to seek end and blocks buffer events, and
	 * mbBufferFlag pairs buffer start with buffer end.
	 */
	private boolean mbPause = false;
	private boolean mbStart = false;
	private boolean mbSeekFlag = false;
	private boolean mbBufferFlag = false;

	private final static String TAG = "MediaPlayerSoftDectecMsg";
	private final static String IMEDIA_PLAYER = "android.media.IMediaPlayer";
	/**
	 * Property names read by getSoftDetectInst to decide whether to build an instance.
	 */
	private final static String mstrSoftDetectProbName = "persist.sys.softdetect.name";
	private final static String mstrHiPlayerFlagProbName = "service.media.hiplayer";

	/**
	 * Accepted values of the softdetect name property; each one selects a different report cycle.
	 */
	private final static String mstrSoftDetectProbNameForMobile = "mobile";
	private final static String mstrSoftDetectProbNameForGZTelecom = "telecom.gz";


	/**
	 * Indexed by the video format code in the GET_VIDEO_INFO reply, so the position of each entry
	 * is its code; a code outside the array leaves the encode type empty.
	 */
	String[] mastrVideoFormatToString = new String[] { "MPEG-2", "MPEG-4",
			"AVS", "H263", "H264", "REAL8", "REAL9", "VC1", "VP6", "VP6F",
			"VP6A", "MJPEG", "SORENSON", "DIVX3", "RAW", "JPEG", "VP8",
			"MSMPEG4V1", "MSMPEG4V2", "MSVIDEO1", "WMV1", "WMV2", "RV10",
			"RV20", "SVQ1", "SVQ3", "H261", "VP3", "VP5", "CINEPAK",
			"INDEO2", "INDEO3", "INDEO4", "INDEO5", "MJPEGB", "MVC", "HEVC",
			"DV"};

	/**
	 * Indexed by the audio format code of a track in the GET_AUDIO_INFO reply; as with the video
	 * table, an entry's position is its code.
	 */
	String[] mastrAudioFormatToString = new String[] { "MP2", "MP3", "AAC",
			"AC3", "DTS", "VORBIS", "DVAUDIO", "WMAV1", "WMAV2", "MACE3",
			"MACE6", "VMDAUDIO", "SONIC", "SONIC_LS", "FLAC", "MP3ADU", "MP3ON4",
			"SHORTEN", "ALAC", "WESTWOOD_SND1", "GSM", "QDM2", "COOK",
			"TRUESPEECH", "TTA", "SMACKAUDIO", "QCELP", "WAVPACK", "DSICINAUDIO",
			"IMC", "MUSEPACK7", "MLP", "GSM_MS", "ATRAC3", "VOXWARE", "APE",
			"NELLYMOSER", "MUSEPACK8", "SPEEX", "WMAVOICE", "WMAPRO",
			"WMALOSSLESS", "ATRAC3P", "EAC3", "SIPR", "MP1", "TWINVQ", "TRUEHD",
			"MP4ALS", "ATRAC1", "BINKAUDIO_RDFT", "BINKAUDIO_DCT", "DRA"};
	

	/**
	 * Refreshes the connect ID and URL before packing, because every later message reuses them.
	 * Width, height, frame rate and encode type are not queried here, so they hold whatever an
	 * earlier getVideoInfo stored: 0 and "" on the first session.
	 */
	private void packMsgPlayPrepare(Intent intent, long argValue, Parcel parcel)
	{
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long currenttime = System.currentTimeMillis();

		getConnectID();
		getMediaURL();

		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_PLAY_PREPARE);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_URL, mstrMediaUrl);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_START_TIME, currenttime);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MEDIA_WIDTH, mMediaWidth);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MEDIA_HEIGHT, mMediaHeight);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_FRAME_RATE, mFrameRate);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ENCODE_TYPE, mstrVidEncodeType);

		if (mstrMediaUrl.startsWith("http:/")||mstrMediaUrl.startsWith("rtsp:/")
				||mstrMediaUrl.startsWith("rtp:/")||mstrMediaUrl.startsWith("mms:/")
				||mstrMediaUrl.startsWith("https:/")||mstrMediaUrl.startsWith("rtmp:/")
				||mstrMediaUrl.startsWith("udp:/")) {
			mbNetworkMediaUrl = true;
		} else {
			mbNetworkMediaUrl = false;
		}
		// Starts a session: buffer events are now allowed, and seek or pause state left over from
		// an earlier session is cleared.
		mbStart = true;
		mbSeekFlag = false;
		mbPause = false;
		Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_PLAY_PREPARE);
		Log.d(TAG, "--------- ID: " + mConnectId);
		Log.d(TAG, "--------- URL: " + mstrMediaUrl);
		Log.d(TAG, "--------- START_TIME: " + formater.format(currenttime));
		Log.d(TAG, "--------- MediaWidthResolution: " + mMediaWidth);
		Log.d(TAG, "--------- MediaHeightResolution: " + mMediaHeight);
		Log.d(TAG, "--------- FrameRate: "+ mFrameRate);
		Log.d(TAG, "--------- EncodeType: "+ mstrVidEncodeType);
	}

	/**
	 * Position is whole seconds by integer division, e.g. 12345 ms gives 12. Caches the duration
	 * so PLAY_QUIT can clamp against it, and clears mbQuitFlag so this session can send its own
	 * stop.
	 */
	private void packMsgPlayStart(Intent intent, long argValue, Parcel parcel)
	{
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long currenttime = System.currentTimeMillis();
		int position = mPlayer.getCurrentPosition() / 1000; 
		mDuration = mPlayer.getDuration();
		mbQuitFlag = false;

		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE,MEDIA_INFO_EXTEND_STRING_PLAY_START);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME,	position);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_END_TIME,	currenttime);
		// Called only to refresh mBitRate; appendVideoAudioInfo later calls getFileInfo, which
		// overwrites mBitRate whenever its own query succeeds.
		getHlsSegmentInfo();
		// When the query fails, getUrlInfo leaves the IP as " " and the port as 0, and those
		// values are sent.
		getUrlInfo();
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_SERVER_IP,	mstrServerIP);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_SERVER_PORT, mServerPort);
		Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_PLAY_START);
		Log.d(TAG, "--------- ID: " + mConnectId);
		Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
		Log.d(TAG, "--------- END_TIME: " + formater.format(currenttime));
		Log.d(TAG, "--------- ServerIP: " + mstrServerIP);
		Log.d(TAG, "--------- ServerPort: " + mServerPort);

		appendVideoAudioInfo(intent);
	}

	/**
	 * The position comes from argValue in milliseconds rather than from the player, e.g. 90500
	 * gives 90. A second seek start before a seek end returns false, so only the first one is
	 * broadcast, even though the extras were already filled.
	 */
	private boolean packMsgSeekStart(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		long currenttime = System.currentTimeMillis();
		int position = (int)(argValue / 1000);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_SEEK_START);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME,	position);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_START_TIME, currenttime);

		if (!mbSeekFlag) {
			mbSeekFlag = true;
		} else {
			bret = false;
			Log.d(TAG, "already send seek start!");
		}

		Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_SEEK_START);
		Log.d(TAG, "--------- ID: " + mConnectId);
		Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
		Log.d(TAG, "--------- START_TIME: " + formater.format(currenttime));
		return bret;
	}

	/**
	 * Sends only when a seek start is pending; a seek end without one is dropped, and sending it
	 * clears the flag for the next seek.
	 */
	private boolean packMsgSeekEnd(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		long currenttime = System.currentTimeMillis();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		if (mbSeekFlag) {
			int position = mPlayer.getCurrentPosition() / 1000; 
			mbSeekFlag = false;

			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, 	MEDIA_INFO_EXTEND_STRING_SEEK_END);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_END_TIME, currenttime);

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_SEEK_END);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
			Log.d(TAG, "--------- END_TIME: " + formater.format(currenttime));
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * Always broadcast, even for repeated pauses; setting mbPause is what allows the next resume
	 * through.
	 */
	private void packMsgPlayPause(Intent intent, long argValue, Parcel parcel)
	{
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long currenttime = System.currentTimeMillis();
		int position = mPlayer.getCurrentPosition() / 1000; 

		mbPause = true;
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_PAUSE_MESSAGE);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);

		Log.d(TAG, "broadcast TYPE: "+ MEDIA_INFO_EXTEND_STRING_PAUSE_MESSAGE);
		Log.d(TAG, "--------- ID: " + mConnectId);
		Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
		Log.d(TAG, "--------- TIME: " + formater.format(currenttime));
	}

	/**
	 * Sends only after a pause and clears the pause flag. Besides the position, it re-reports URL,
	 * bitrate and the full video and audio info. appendVideoAudioInfo puts BITRATE again after
	 * refreshing it, so the refreshed value replaces the one added at 299.
	 */
	private boolean packMsgPlayResume(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		int position = mPlayer.getCurrentPosition() / 1000; 
		long currenttime = System.currentTimeMillis();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		if (mbPause) {
			mbPause = false;

			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_RESUME_MESSAGE);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_URL, mstrMediaUrl);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_BITRATE, mBitRate);

			Log.d(TAG, "broadcast TYPE: "+ MEDIA_INFO_EXTEND_STRING_RESUME_MESSAGE);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
			Log.d(TAG, "--------- TIME: " + formater.format(currenttime));
			Log.d(TAG, "--------- URL: " + mstrMediaUrl);
			Log.d(TAG, "--------- BITRATE: " + mBitRate);
			appendVideoAudioInfo(intent);
		} else
		{
			bret = false;
		}
		return bret;
	}

	/**
	 * Sends only inside a session, outside a seek, and when no buffering is already open.
	 * START_TIME is set 2000 ms before now: at 1,000,000 it reports 998,000.
	 */
	private boolean packMsgBufferStart(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		long currenttime = System.currentTimeMillis();
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		if (!mbSeekFlag && mbStart && !mbBufferFlag) {
			int position = mPlayer.getCurrentPosition() / 1000; 
			mbBufferFlag = true;

			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_BUFFER_START);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_START_TIME, currenttime - 2000);

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_BUFFER_START);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
			Log.d(TAG, "--------- START_TIME: " + formater.format(currenttime - 2000));
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * Requires the same session and no-seek conditions as buffer start. If a seek starts while
	 * buffering is open, a buffer end that arrives during the seek is dropped and mbBufferFlag
	 * stays set, which blocks new buffer starts until a later buffer end or a stop.
	 */
	private boolean packMsgBufferEnd(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		long currenttime = System.currentTimeMillis();
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		if (mbBufferFlag && !mbSeekFlag && mbStart) {
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE,	MEDIA_INFO_EXTEND_STRING_BUFFER_END);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_END_TIME, currenttime);
			mbBufferFlag = false;

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_BUFFER_END);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- END_TIME: " + formater.format(currenttime));
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * Refreshes the buffer status first and returns false only if the invoke threw; a nonzero
	 * status sends zeros. A negative player position is reported as 0, and nothing is sent outside
	 * a session.
	 */
	private boolean packMsgBufferLen(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		long currenttime = System.currentTimeMillis();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		bret = getBufferStat();
		if (!bret) {
			return false;
		}
        Log.d(TAG, "mBufferSizeKB="+mBufferSizeKB+",mBufferDurationS="+mBufferDurationS);
		if (mbStart) { 
			int position = mPlayer.getCurrentPosition() / 1000;
			if (position < 0) {
				position = 0;
			}
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_PLAYABE_REPORT);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_BUFFER_SIZE, mBufferSizeKB);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_BUFFER_LENGTH, mBufferDurationS);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_PLAYABE_REPORT);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- SECONDS "+mBufferDurationS / 3600+":"+mBufferDurationS/60+":"+mBufferDurationS % 60);
			Log.d(TAG, "--------- TIME: "+ formater.format(currenttime));
		} else {
			bret = false;
		}
		return bret;
	}


	/**
	 * Always broadcast; ID and OLDID both carry the current connect ID. TO_BITRATE and TO_URL are
	 * added only when the HLS segment query succeeds, and that query also updates mBitRate.
	 */
	private void packMsgBitrateChange(Intent intent, long argValue, Parcel parcel)
	{
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long currenttime = System.currentTimeMillis();

		intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_NETWORK_ADJUST_BITRATE);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_OLDID, mConnectId);

		Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_NETWORK_ADJUST_BITRATE);
		Log.d(TAG, "--------- ID: " + mConnectId);
		Log.d(TAG, "--------- TIME: " + formater.format(currenttime));
		Log.d(TAG, "--------- OLDID: " + mConnectId);

		String strToUrl = getHlsSegmentInfo();
		if (null != strToUrl) {
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TO_BITRATE,	mBitRate);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TO_URL, strToUrl);
			Log.d(TAG, "--------- TO_BITRATE: " + mBitRate);
			Log.d(TAG, "--------- TO_URL: " + strToUrl);
		}
	}

	/**
	 * Sends one PLAY_QUIT per session. The position is clamped to the cached duration: with 60500
	 * ms the limit is 60 s, so a position of 61 is reported as 60. A duration of 0 skips the
	 * clamp.
	 */
	private boolean packMsgPlayStop(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		if (!mbQuitFlag) {
		    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			long currenttime = System.currentTimeMillis();
			int position = mPlayer.getCurrentPosition() / 1000;

			if (mDuration > 0 && position > mDuration / 1000) {
				position = mDuration / 1000;
			}

			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_PLAY_QUIT);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_PLAY_TIME, position);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_PLAY_QUIT);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- PLAY_TIME "+ position / 3600 + ":"+ position / 60 + ":" + position % 60);
			Log.d(TAG, "--------- TIME: " + formater.format(currenttime));

			// Resets all session state so that only a new prepare and start re-enable buffer, seek
			// and resume reporting.
			mDuration = 0;
			mbQuitFlag = true;
			mbStart = false;
			mbSeekFlag = false;
			mbPause = false;
			mbBufferFlag = false;
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * Compares the codec before and after a fresh getAudioInfo and sends only on change.
	 * getAudioInfo resets the field to "" first, so a failed query after "AAC" still counts as a
	 * change and sends an empty codec.
	 */
	private boolean packMsgAudCodecChange(Intent intent, long argValue, Parcel parcel)
	{
		boolean bret = true;
		String curAudCodecType = mstrAudEncodeType;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		long currenttime = System.currentTimeMillis();
		getAudioInfo();

		if ((mstrAudEncodeType != null) && (curAudCodecType != null)
				&& (!mstrAudEncodeType.equals(curAudCodecType))) {
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_MESSAGE_TYPE, MEDIA_INFO_EXTEND_STRING_AUDIO_CODEC);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_ID, mConnectId);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TIME, currenttime);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_TO_AUDIO_CODEC, mstrAudEncodeType);

			Log.d(TAG, "broadcast TYPE: " + MEDIA_INFO_EXTEND_STRING_AUDIO_CODEC);
			Log.d(TAG, "--------- ID: " + mConnectId);
			Log.d(TAG, "--------- TIME: "+ formater.format(currenttime));
			Log.d(TAG, "--------- audio_codec: "+mstrAudEncodeType);
		} else {
			bret = false;
		}
		return bret;
	}

	/**
	 * 获取码率并根据Demuxer名称判断码流类型
	 * @return 是否识别出码流类型
	 */
	private boolean getFileInfo() {
		// Runs two invokes: the demuxer name, then file info, whose reply after the status holds
		// format, duration, bitrate, a long size and a source type. Returns true only when file
		// info succeeded and the demuxer name was recognised, but mBitRate is updated on any
		// successful file-info reply.
		boolean bret = false;
		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String DemuxerName = null;
		int ret = 0;
        mstrProgramType = null;

		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_DEMUXER_NAME);
			mPlayer.invoke(request, reply);
			ret = reply.readInt();
			// On a nonzero status the name stays null; the file-info query still runs and updates
			// the bitrate, but the method returns false.
			if (ret == 0) {  
				DemuxerName = reply.readString();
			}
		} finally {  
			request.recycle();  
			reply.recycle();  
		}  

		try {  
			// New Parcels are obtained because the first pair was recycled in the previous finally
			// block.
			request = Parcel.obtain();  
			reply = Parcel.obtain();  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_FILE_INFO);
			mPlayer.invoke(request, reply);
			ret = reply.readInt();
			if (ret == 0) {  
				/* 跳过文件格式和时长 */
				reply.readInt();
				reply.readInt();
				mBitRate = reply.readInt();
				/* 跳过文件大小 */
				reply.readLong();
				int eSourceType = reply.readInt();
				bret = true;

				if(DemuxerName != null)
				{
					Log.d(TAG, "DemuxerName:"+DemuxerName);
					if( 0 <= DemuxerName.indexOf("hls") )
					{
						if( eSourceType == 2 )
						{
							if( 0 < mstrMediaUrl.indexOf("livemode=1") )
							{
								mstrProgramType = "HLS Live";
							}
							else if( 0 < mstrMediaUrl.indexOf("livemode=2") )
							{
								mstrProgramType = "HLS Shift";
							}
							else if( 0 < mstrMediaUrl.indexOf("livemode=4") )
							{
								mstrProgramType = "HLS Replay";
							}
							else
							{
								mstrProgramType = "HLS Unknow";
							}
						}
						else
						{
							mstrProgramType = "HLS VoD";
						}
					}
					else if((0 <= DemuxerName.indexOf("mov,mp4,m4a,3gp,3g2,mj2")) 
							|| (0 <= DemuxerName.indexOf("mpegts")))
					{
						mstrProgramType = "MP4/TS";
					}
					else if( 0 <= DemuxerName.indexOf("flv") )
					{
						mstrProgramType = "FLV";
					}
					else
					{
						bret = false;
					}          
				}
				else
				{
					bret = false;
				}
			}
		} finally { 
			request.recycle();  
			reply.recycle();  
		}
        
        Log.d(TAG, "getFileInfo, bitrate:" + mBitRate);

		return bret;  
	}

	/**
	 * 获取视频格式、帧率、分辨率和视频码率
	 * @return 是否获取成功
	 */
	private boolean getVideoInfo() {
		// The reply after the status holds format code, frame rate, aspect ratio (skipped), width,
		// height and video rate. On a nonzero status those fields keep their earlier values; only
		// the encode type is reset to "".
		boolean bret = false;
		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		mstrVidEncodeType = "";

		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_VIDEO_INFO);
			mPlayer.invoke(request, reply);
			int ret = reply.readInt();
			if (ret == 0) {
				int u32VideoFormat = reply.readInt();
				mFrameRate = reply.readInt();
				/* 跳过宽高比 */
				reply.readInt();
				mMediaWidth = reply.readInt();
				mMediaHeight =reply.readInt();
				mVideoRate = reply.readInt();

				// A format code outside the table leaves the encode type as the "" set above,
				// while the method still returns true.
				if ((u32VideoFormat >= 0) 
						&& (u32VideoFormat < mastrVideoFormatToString.length)) {
					mstrVidEncodeType = mastrVideoFormatToString[u32VideoFormat];
				}
				bret = true;	
			}
		} finally {  
			request.recycle();  
			reply.recycle();  
		}  

		return bret;
	}

	/**
	 * 获取当前音轨的编码格式
	 * @return 是否获取成功
	 */
	private boolean getAudioInfo() {
		// Asks for the current audio ID, then walks the track list. Each track holds language,
		// format, channels and sample rate, and the walk keeps the format of the last track read.
		// So the ID works as a 1-based index: ID 2 reads tracks 1 and 2 and keeps track 2's
		// format.
		boolean bret = false;
		int ret = 0;
		int s32AudioTrackNum = 0;
		int u32Format = -1;
		int audioId = -1;
		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		mstrAudEncodeType = "";

		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_AUDIO_ID);
			mPlayer.invoke(request, reply);
			ret = reply.readInt();
			if (ret == 0) {  
				audioId = reply.readInt();
			}
		} finally {  
			request.recycle();  
			reply.recycle();  
		}

		// A failed ID query leaves -1, which skips the track query and returns false with an empty
		// codec.
		if (audioId >= 0) {
			request = Parcel.obtain();
			reply = Parcel.obtain();
			try {  
				request.writeInterfaceToken(IMEDIA_PLAYER);
				request.writeInt(INVOKE_ID_CMD_GET_AUDIO_INFO);
				mPlayer.invoke(request, reply);
				ret = reply.readInt();

				if (ret == 0) {
					s32AudioTrackNum = reply.readInt();
					// An ID larger than the track count, or an ID of 0 (the loop never runs and
					// the format stays -1), leaves the codec "" while the method still returns
					// true.
					if (audioId <= s32AudioTrackNum) {
						/* 每个音轨依次为语言、格式、声道数、采样率 */
						while (audioId > 0) {
							reply.readString();
							u32Format = reply.readInt();
							reply.readInt();
							reply.readInt();

							audioId--;
						}  

						if (u32Format >= 0
								&& u32Format < mastrAudioFormatToString.length) {
							mstrAudEncodeType = mastrAudioFormatToString[u32Format];
						}
					}
					bret = true;
				}
			} finally {  
				request.recycle();  
				reply.recycle();  
			}  
		}

		return bret;
	}


    /**
	 * 向广播中追加码流类型、音视频参数和码率
	 * @param intent
	 */    
	private void appendVideoAudioInfo(Intent intent)
	{
		// The order matters. getFileInfo sets mBitRate and getVideoInfo sets mVideoRate before the
		// fallback at 706 compares them. If getVideoInfo fails, mVideoRate keeps its value from an
		// earlier call.
		getFileInfo();
		if (mstrProgramType != null) {
			intent.putExtra(MEDIA_INFO_EXTEND_PROGRAM_TYPE, mstrProgramType);
			Log.d(TAG, "--------- PROGRAM_TYPE: "+ mstrProgramType);
		}

		if (getVideoInfo()) {
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_WIDTH,	mMediaWidth);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_HEIGHT, mMediaHeight);
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_FRAME_RATE, mFrameRate);

			Log.d(TAG, "--------- WIDTH: " + mMediaWidth);
			Log.d(TAG, "--------- HEIGHT: " + mMediaHeight);
			Log.d(TAG, "--------- FrameRate: "+ mFrameRate);

			intent.putExtra(MEDIA_INFO_EXTEND_STRING_VIDEO_CODEC, mstrVidEncodeType);
			Log.d(TAG, "--------- VIDEO_CODEC: "+ mstrVidEncodeType);
		}
		// Example: a file bitrate of 0 and a video rate of 2000000 report BITRATE 2000000; a
		// nonzero file bitrate is kept as it is.
		if (( 0 == mBitRate) && (0 != mVideoRate)) {
			mBitRate = mVideoRate;
		}
		intent.putExtra(MEDIA_INFO_EXTEND_STRING_BITRATE, mBitRate);
		Log.d(TAG, "--------- BITRATE: "+ mBitRate+",mVideoRate:"+mVideoRate);

		getAudioInfo();
		// getAudioInfo only ever assigns "" or a table entry, so this check always passes and
		// AUDIO_CODEC is always added, possibly empty.
		if (mstrAudEncodeType != null) {
			intent.putExtra(MEDIA_INFO_EXTEND_STRING_AUDIO_CODEC, mstrAudEncodeType);
			Log.d(TAG, "--------- AUDIO_CODEC: "+ mstrAudEncodeType);             
		}
	}

	/**
	 * The only query that catches a RuntimeException from invoke. It returns false just in that
	 * case; a nonzero status still returns true and reports zeros.
	 */
	private boolean getBufferStat() {  
		boolean bret = false;
		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_BUFFER_STATUS);

			mPlayer.invoke(request, reply);
			int ret = reply.readInt();
			if (ret == 0) {
				mBufferSizeKB = reply.readInt(); /* Kbytes */
				// The reply gives milliseconds, and integer division drops the remainder: 4500
				// becomes 4.
				mBufferDurationS = reply.readInt() / 1000; /* msecond */
			} else {
				mBufferSizeKB = 0;
				mBufferDurationS = 0;
			}
			bret = true;
		} catch (RuntimeException e) {  
			Log.d(TAG, "invoke fail!");
		} finally {
			request.recycle();  
			reply.recycle();  
		}  
		return bret;
	}

	/**
	 * 获取HLS分片信息，并更新码率
	 * @return 分片URL，失败时为null
	 */
	private String getHlsSegmentInfo() {

		// The reply after the status holds two skipped ints, the bitrate, one more skipped int and
		// the segment URL. On a nonzero status this returns null and mBitRate is left unchanged.
		String strToUrl = null;
		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_HLS_SEGMENT_INFO);
			mPlayer.invoke(request, reply);
			int ret = reply.readInt();			
			if (0 == ret) {				
				reply.readInt();
				reply.readInt();
				mBitRate = reply.readInt();
				reply.readInt();
				strToUrl = reply.readString();
			}
		} finally {
			request.recycle();  
			reply.recycle();  
		}
		return strToUrl;
	}

	/**
	 * 获取连接ID
	 */
	private void getConnectID() {
		// With no player, the previous connect ID is kept.
		if (null == mPlayer) {
			Log.e(TAG, "getConnectID mPlayer is null!");
			return ;
		}

		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {

			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_CONNECT_ID);
			mPlayer.invoke(request, reply);
			// The first reply int is taken as the ID directly, with no status word checked first.
			mConnectId = reply.readInt();

		} finally {
			request.recycle();  
			reply.recycle();  
		}
		Log.i(TAG, "mConnectId:"+ mConnectId);
	}

	/**
	 * On a nonzero status the IP becomes a single space and the port 0, and both are sent in
	 * PLAY_START.
	 */
	private void getUrlInfo() {
		if (null == mPlayer) {
			Log.e(TAG, "getConnectID mPlayer is null!");
			return ;
		}

		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			int res = 0;
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_URL_INFO);
			mPlayer.invoke(request, reply);
			res = reply.readInt();
			if( 0 == res )
			{
				mstrServerIP = reply.readString();
				mServerPort = reply.readInt();
			}
			else
			{
				mstrServerIP = " ";
				mServerPort = 0;
			}
		} finally {
			request.recycle();  
			reply.recycle();  
		}
	}

	/**
	 * 获取媒体URL
	 */
	private void getMediaURL() {
		// With no player, the previous URL is kept.
		if (null == mPlayer) {
			Log.e(TAG, "getMediaURL mPlayer is null!");
			return ;
		}

		Parcel request  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {  
			request.writeInterfaceToken(IMEDIA_PLAYER);
			request.writeInt(INVOKE_ID_CMD_GET_MEDIA_URL);
			mPlayer.invoke(request, reply);
			mstrMediaUrl = reply.readString();
		} finally {
			request.recycle();  
			reply.recycle();  
		}  
		Log.i(TAG, "mstrMediaUrl:"+ mstrMediaUrl);
		// A null URL becomes " " so the later startsWith and indexOf calls have a string to work
		// on.
		if (null == mstrMediaUrl){
			mstrMediaUrl = " ";
		}
	}


	/**
	 * Instances are built only through getSoftDetectInst; this constructor only logs a warning.
	 */
	private MediaPlayerSoftDetect() {
		Log.w(TAG, "private constructor, should not be here!");
	}

    /*
     *  构造一个SoftDectector实例
     *
     *  @param PlayerOwner 播放器对象
     *  @param ctx  播放器所在的Context
     *  @param cycle  缓冲上报周期
     */
	private MediaPlayerSoftDetect (MediaPlayer PlayerOwner, Context ctx, long cycle) {
		// Stores the player, context and cycle; no query runs until the first message.
		mPlayer = PlayerOwner;
		mPlayableReportCycle = cycle;
	    mPlayerCtx = ctx;
		
	    Log.d(TAG, "constructor, playerOwner:" + mPlayer + ",mPlayableReportCycle:"+mPlayableReportCycle+",mPlayerCtx:"+mPlayerCtx);
	}


    /*
     *  获得一个SoftDectector实例
     *
     *  @param playerOwner 播放器对象
     *  @param ctx  播放器所在的Context
     *
     *  @return  SoftDectector实例, 未启用时为null
     */
	public static MediaPlayerSoftDetect getSoftDetectInst(MediaPlayer playerOwner, Context ctx) {

		// Returns null when the player-flag property is "false", when the context or player is
		// null, or when the softdetect name matches neither value, so callers must check for null.
		// "mobile" gets cycle 10000 and the other accepted value gets 1000.
		MediaPlayerSoftDetect self = null;

		final String strSoftDetectName =
				SystemProperties.get(mstrSoftDetectProbName, " ");
		final String defPlayerFlag = SystemProperties.get(mstrHiPlayerFlagProbName, "");

		// Only the exact value "false" disables this; an unset property reads as "" and passes.
		if ("false".equals(defPlayerFlag)) {
			Log.d(TAG, "not hiplayer,ctx:" + ctx + "playerOwner:" + playerOwner);
			return self;
		}

		if ((null == ctx) || (null == playerOwner)) {
			Log.d(TAG, "not hiplayer,ctx:" + ctx + "playerOwner:" + playerOwner);
			return self;
		}
		if (mstrSoftDetectProbNameForMobile.equals(strSoftDetectName)) {
			self = new MediaPlayerSoftDetect(playerOwner, ctx, 10000);
			Log.d(TAG, "enable softdetector:"+mstrSoftDetectProbNameForMobile);
		} else if (mstrSoftDetectProbNameForGZTelecom.equals(strSoftDetectName)) {
			self = new MediaPlayerSoftDetect(playerOwner, ctx, 1000);
			Log.d(TAG, "enable softdetector:"+mstrSoftDetectProbNameForGZTelecom);
		} else {
			Log.w(TAG, "not enable softdetector !");
		}
		return self;
	}


	/**
	 * Returns the cycle chosen at construction; nothing in this class acts on it.
	 */
	public long getBufferPlayerbleCycle() {
		return mPlayableReportCycle;
	}

	/**
	  * 组装并广播软探针消息
	  * @param     what      消息类型
	  * @param     argValue  消息参数
	  * @param     parcel    附加数据
	  */
	public void sendSoftDetectMsg(int what, long argValue, Parcel parcel) {
		// Builds a fresh intent for every event. The void pack methods always send, while the
		// boolean ones can veto. argValue is read only by the seek-start case.
		boolean bSend = true;
		final Intent intent = new Intent("MEDIA_PLAY_MONITOR_MESSAGE");

		switch (what) {
		case MESSAGE_PLAY_PREPARE:
			packMsgPlayPrepare(intent, argValue, parcel);
			break;
		case MESSAGE_PLAY_START:
			packMsgPlayStart(intent, argValue, parcel);
			break;
		case MESSAGE_SEEK_START:
			bSend = packMsgSeekStart(intent, argValue, parcel);
			break;
		case MESSAGE_SEEK_END:
			bSend = packMsgSeekEnd(intent, argValue, parcel);
			break;
		case MESSAGE_PLAY_PAUSE:
			packMsgPlayPause(intent, argValue, parcel);
			break;
		case MESSAGE_PLAY_RESUME:
			bSend = packMsgPlayResume(intent, argValue, parcel);
			break;
		case MESSAGE_BUFFER_START:
			bSend = packMsgBufferStart(intent, argValue, parcel);
			break;
		case MESSAGE_BUFFER_END:
			bSend = packMsgBufferEnd(intent, argValue, parcel);
			break;
		case MESSAGE_BUFFER_LENGTH:
			bSend = packMsgBufferLen(intent, argValue, parcel);
			break;
		case MESSAGE_PLAY_STOP:
			bSend = packMsgPlayStop(intent, argValue, parcel);
			break;
		case MESSAGE_BITRATE_CHANGE:
			packMsgBitrateChange(intent, argValue, parcel);
		    break;
		case MESSAGE_AUD_CODEC_CHANGE:
			bSend = packMsgAudCodecChange(intent, argValue, parcel);
			break;
		default:
			bSend = false;
			Log.w(TAG, "error, unkown message index:" + what);
			break;
		}

		// A vetoed intent is simply discarded, so extras written before the veto never leave; the
		// context must be non-null, which getSoftDetectInst ensures.
		if (bSend) {
			mPlayerCtx.sendBroadcast(intent);
		}
	}
}
