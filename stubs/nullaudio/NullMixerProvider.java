/*
 * A silent Java Sound mixer provider with one mixer that hands out only clips; each clip keeps
 * real time, and on start a daemon thread waits out the remaining frames, then marks the clip
 * stopped and fires STOP.
 */
package nullaudio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, for machines that have none: a Java Sound mixer whose clips make no
 * sound but keep time, advancing their frame position in real time and sending START and STOP
 * events as a device's clips do.
 */
public class NullMixerProvider extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Null mixer", "Callera", "Silent stand-in for a sound device", "1.0") {};
	private static final NullMixer MIXER = new NullMixer();

	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {INFO};
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		if (info != INFO)
		{
			throw new IllegalArgumentException(String.valueOf(info));
		}
		return MIXER;
	}

	static class NullMixer implements Mixer
	{
		private static final Line.Info CLIP = new DataLine.Info(Clip.class, new AudioFormat(44100, 16, 2, true, false));
		final List<NullClip> open = new ArrayList<NullClip>();

		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(Clip.class); }

		public Line getLine(Line.Info info) throws LineUnavailableException
		{
			if (!isLineSupported(info))
			{
				throw new IllegalArgumentException("Only clips: " + info);
			}
			return new NullClip(this);
		}

		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public synchronized Line[] getSourceLines() { return open.toArray(new Line[0]); }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
		public void unsynchronize(Line[] lines) {}
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	static class NullClip implements Clip
	{
		private final NullMixer mixer;
		private final List<LineListener> listeners = new ArrayList<LineListener>();
		private AudioFormat format;
		private int frameLength;
		private int position;
		private boolean running;
		private long startNanos;
		private int startFrame;
		private int run;

		NullClip(NullMixer mixer)
		{
			this.mixer = mixer;
		}

		public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException
		{
			if (this.format != null)
			{
				throw new IllegalStateException("Clip is already open");
			}
			this.format = format;
			frameLength = bufferSize / format.getFrameSize();
			position = 0;
			synchronized (mixer)
			{
				mixer.open.add(this);
			}
			fire(LineEvent.Type.OPEN);
		}

		public void open(AudioInputStream stream) throws LineUnavailableException, IOException
		{
			byte[] data = stream.readAllBytes();
			open(stream.getFormat(), data, 0, data.length);
		}

		public void open() throws LineUnavailableException
		{
			throw new IllegalArgumentException("A clip opens with its data");
		}

		public synchronized void close()
		{
			if (format != null)
			{
				stop();
				format = null;
				synchronized (mixer)
				{
					mixer.open.remove(this);
				}
				fire(LineEvent.Type.CLOSE);
			}
		}

		public synchronized void start()
		{
			if (running || format == null || position >= frameLength)
			{
				return;
			}
			running = true;
			startNanos = System.nanoTime();
			startFrame = position;
			int thisRun = ++run;
			fire(LineEvent.Type.START);
			Thread t = new Thread(() -> playToEnd(thisRun), "Null clip");
			t.setDaemon(true);
			t.start();
		}

		private synchronized void playToEnd(int thisRun)
		{
			try
			{
				while (running && run == thisRun)
				{
					long left = (long) ((frameLength - getFramePosition()) * 1000L / format.getFrameRate());
					if (left <= 0)
					{
						position = frameLength;
						running = false;
						fire(LineEvent.Type.STOP);
						return;
					}
					wait(left);
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}

		public synchronized void stop()
		{
			if (running)
			{
				position = getFramePosition();
				running = false;
				notifyAll();
				fire(LineEvent.Type.STOP);
			}
		}

		public synchronized int getFramePosition()
		{
			if (!running)
			{
				return position;
			}
			return (int) Math.min(frameLength, startFrame + (System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
		}

		public synchronized void setFramePosition(int frames)
		{
			position = Math.max(0, Math.min(frameLength, frames));
			startFrame = position;
			startNanos = System.nanoTime();
		}

		private void fire(LineEvent.Type type)
		{
			LineEvent event = new LineEvent(this, type, getFramePosition());
			for (LineListener l : new ArrayList<LineListener>(listeners))
			{
				l.update(event);
			}
		}

		public synchronized void addLineListener(LineListener listener) { listeners.add(listener); }
		public synchronized void removeLineListener(LineListener listener) { listeners.remove(listener); }
		public int getFrameLength() { return frameLength; }
		public long getMicrosecondLength() { return (long) (frameLength * 1e6 / format.getFrameRate()); }
		public void setMicrosecondPosition(long microseconds) { setFramePosition((int) (microseconds * format.getFrameRate() / 1e6)); }
		/**
		 * Loop points are ignored here, whereas a Java Sound Clip plays between them when looping.
		 */
		public void setLoopPoints(int start, int end) {}
		/**
		 * Plays once from the current position whatever the count, unlike Clip.loop, which repeats
		 * the loop section count more times, or continuously for LOOP_CONTINUOUSLY.
		 */
		public void loop(int count) { start(); }
		/**
		 * Returns at once, whereas DataLine.drain blocks until the queued data has played out.
		 */
		public void drain() {}
		public void flush() {}
		public synchronized boolean isRunning() { return running; }
		public boolean isActive() { return isRunning(); }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return frameLength * (format == null ? 0 : format.getFrameSize()); }
		public int available() { return 0; }
		public long getLongFramePosition() { return getFramePosition(); }
		public long getMicrosecondPosition() { return (long) (getFramePosition() * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return NullMixer.CLIP; }
		public boolean isOpen() { return format != null; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
	}
}
