/*
 * 设备原生播放器的替身 (stand-in for the device's native media player, which can't be had here).
 * 它用普通字段保存一路正在播放的码流的状态, 由调用者设置, 并按 MediaPlayerSoftDetect 读取的布局
 * 回答它发来的每个 invoke. 状态 0: 替身持有该信息; 非 0: 不持有.
 */
package android.media;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class StubMediaPlayer extends MediaPlayer {

	public static class AudioTrack {
		public String mstrLanguage;
		public int mFormat; // 音频格式序号
		public int mChannels;
		public int mSampleRate;

		public AudioTrack(String language, int format, int channels, int sampleRate) {
			mstrLanguage = language;
			mFormat = format;
			mChannels = channels;
			mSampleRate = sampleRate;
		}
	}

	private final static String IMEDIA_PLAYER = "android.media.IMediaPlayer";

	public String mstrMediaUrl = null; // 媒体URL
	public int mConnectId = 0; // 连接ID
	public String mstrDemuxerName = null; // null: 没有DemuxerName
	public int mBitRate = 0;
	public int mSourceType = 0; // 2: 直播类码流
	public int mVideoFormat = 0; // 视频格式序号
	public int mFrameRate = 0;
	public int mMediaWidth = 0; // 0: 没有视频
	public int mMediaHeight = 0;
	public int mVideoRate = 0;
	public int mAudioId = 0; // 当前音轨, 1为第一条
	public List<AudioTrack> mAudioTracks = new ArrayList<AudioTrack>(); // 空: 没有音频
	public int mBufferSizeKB = -1; // 负数: 没有缓冲状态
	public int mBufferDurationMs = 0;
	public int mSegmentBandwidth = 0;
	public String mstrSegmentUrl = null; // null: 没有HLS分片
	public String mstrServerIP = null; // null: 没有URL信息
	public int mServerPort = 0;
	public int mPosition = 0; // 当前位置, 单位毫秒
	public int mDuration = 0; // 时长, 单位毫秒
	private boolean mbReleased = false;

	/**
	 * invoke answers from the fields set by the caller and writes fixed zeros for the values
	 * marked as not provided, whereas Android's MediaPlayer passes the request to the native
	 * player.
	 */
	@Override
	public void invoke(Parcel request, Parcel reply) {
		if (mbReleased) {
			/* 与原生播放器相同: release之后invoke失败 */
			throw new IllegalStateException("player released");
		}
		request.setDataPosition(0);
		request.enforceInterface(IMEDIA_PLAYER);
		int cmd = request.readInt();

		switch (cmd) {
		case 5500: /* 媒体URL */
			reply.writeString(mstrMediaUrl);
			break;
		case 5501: /* 连接ID */
			reply.writeInt(mConnectId);
			break;
		case 5502: /* DemuxerName */
			reply.writeInt(null == mstrDemuxerName ? -1 : 0);
			reply.writeString(mstrDemuxerName);
			break;
		case 5028: /* 文件信息: 格式(不提供), 时长, 码率, 大小(不提供), 源类型 */
			reply.writeInt(0);
			reply.writeInt(0);
			reply.writeInt(mDuration);
			reply.writeInt(mBitRate);
			reply.writeLong(0);
			reply.writeInt(mSourceType);
			break;
		case 5033: /* 视频信息: 格式, 帧率, 宽高比(不提供), 宽, 高, 码率 */
			reply.writeInt(0 == mMediaWidth ? -1 : 0);
			reply.writeInt(mVideoFormat);
			reply.writeInt(mFrameRate);
			reply.writeInt(0);
			reply.writeInt(mMediaWidth);
			reply.writeInt(mMediaHeight);
			reply.writeInt(mVideoRate);
			break;
		case 5013: /* 当前音轨 */
			reply.writeInt(mAudioTracks.isEmpty() ? -1 : 0);
			reply.writeInt(mAudioId);
			break;
		case 5032: /* 音频信息: 音轨数, 每个音轨依次为语言、格式、声道数、采样率 */
			reply.writeInt(mAudioTracks.isEmpty() ? -1 : 0);
			reply.writeInt(mAudioTracks.size());
			for (AudioTrack track : mAudioTracks) {
				reply.writeString(track.mstrLanguage);
				reply.writeInt(track.mFormat);
				reply.writeInt(track.mChannels);
				reply.writeInt(track.mSampleRate);
			}
			break;
		case 5310: /* 缓冲状态: KB, 毫秒 */
			reply.writeInt(mBufferSizeKB < 0 ? -1 : 0);
			reply.writeInt(mBufferSizeKB);
			reply.writeInt(mBufferDurationMs);
			break;
		case 5303: /* HLS分片: 三个整数不提供, 带宽, URL */
			reply.writeInt(null == mstrSegmentUrl ? -1 : 0);
			reply.writeInt(0);
			reply.writeInt(0);
			reply.writeInt(mSegmentBandwidth);
			reply.writeInt(0);
			reply.writeString(mstrSegmentUrl);
			break;
		case 5550: /* URL信息: 服务器IP, 端口 */
			reply.writeInt(null == mstrServerIP ? -1 : 0);
			reply.writeString(mstrServerIP);
			reply.writeInt(mServerPort);
			break;
		default:
			throw new RuntimeException("unknown invoke command: " + cmd);
		}
		reply.setDataPosition(0);
	}

	@Override
	public void release() {
		super.release();
		mbReleased = true;
	}

	/**
	 * Returns the field set by the caller, whereas Android's MediaPlayer asks the native player
	 * for the position.
	 */
	@Override
	public int getCurrentPosition() {
		return mPosition;
	}

	/**
	 * Returns the field set by the caller, whereas Android's MediaPlayer asks the native player
	 * for the duration.
	 */
	@Override
	public int getDuration() {
		return mDuration;
	}
}
