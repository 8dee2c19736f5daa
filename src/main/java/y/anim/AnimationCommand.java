package y.anim;

import y.util.Timer;
import y.view.Graph2DView;

/**
 * An animation shown in a {@link Graph2DView}. {@link #execute()} runs
 * it: {@link #initAnimation()}, then one {@link #calcNextFrame(int, int)}
 * per shown frame, each followed by a repaint of the view, then
 * {@link #disposeAnimation()}.
 * <p>
 * The animation has a length in frames. If a preferred duration is set,
 * the frames are paced to last about that long, and frames that are late
 * are skipped: one call then advances several frames. The numbers of
 * frames advanced always add up to the length of the animation.
 * </p>
 */
public abstract class AnimationCommand
{
  private Graph2DView view;
  private int length = 1;
  private long duration;

  /** An animation shown in the view. */
  public AnimationCommand(Graph2DView view)
  {
    this.view = view;
  }

  /** Sets the number of frames of the animation. */
  public void setAnimationLength(int frames)
  {
    length = frames;
  }

  public int getAnimationLength()
  {
    return length;
  }

  /**
   * Sets how long the animation should take, in milliseconds; 0, the
   * default, shows every frame as fast as it can be drawn.
   */
  public void setPreferredDuration(long millis)
  {
    duration = millis;
  }

  /** Prepares the animation; called first by execute. */
  public abstract void initAnimation();

  /**
   * Advances the animation by i frames, to frame l (counted from 1 to
   * the animation length).
   */
  public abstract void calcNextFrame(int l, int i);

  /** Ends the animation; called last by execute. */
  public abstract void disposeAnimation();

  /**
   * Runs the whole animation and returns when it is over. The view is
   * repainted after every frame before the next one is computed.
   */
  public void execute()
  {
    initAnimation();
    boolean paced = duration > 0;
    Timer timer = new Timer();
    int done = 0;
    // A length of 0 or less computes no frame, but init and dispose still run.
    while (done < length) {
      int frame = done + 1;
      if (paced)
        frame = Math.max(frame, Math.min(length,
          (int) (timer.getElapsedTime() * length / duration) + 1));
      calcNextFrame(frame, frame - done);
      done = frame;
      view.paintImmediately(0, 0, view.getWidth(), view.getHeight());
      // Frame done is due at done * duration / length, for example frame 4 at 400 ms.
      long wait = done * duration / length - timer.getElapsedTime();
      if (paced && done < length && wait > 0) {
        try {
          Thread.sleep(wait);
        } catch (InterruptedException e) {
          // The interrupt flag is restored, and the remaining frames run without waiting.
          Thread.currentThread().interrupt();
          paced = false;
        }
      }
    }
    disposeAnimation();
  }
}
