package y.anim;

import static org.junit.Assert.*;

import org.junit.Test;

import y.view.Graph2D;
import y.view.Graph2DView;

/** The frame pacing of an animation. */
public class AnimationCommandTest
{
  /**
   * Records the calls as "init", "l/i" and "dispose", checks that l is the
   * sum of the i so far, and is slow at frame 3.
   */
  static class Recorder extends AnimationCommand
  {
    StringBuffer calls = new StringBuffer();
    int advanced;
    long slow;

    Recorder()
    {
      super(new Graph2DView(new Graph2D()));
    }

    public void initAnimation()
    {
      calls.append("init ");
    }

    public void calcNextFrame(int l, int i)
    {
      calls.append(l + "/" + i + " ");
      advanced += i;
      // l is the running frame, so it must equal the sum of all steps so far.
      assertEquals(advanced, l);
      if (l == 3) {
        try {
          // slow is 0 in the first run, so only the second one stalls here.
          Thread.sleep(slow);
        } catch (InterruptedException e) {
        }
      }
    }

    public void disposeAnimation()
    {
      calls.append("dispose");
    }
  }

  @Test
  public void framesArePacedAndSkippedWhenLateAndAddUpToTheLength()
  {
    Recorder r = new Recorder();
    r.setAnimationLength(5);
    r.execute();
    // Without a preferred duration, every frame is a step of 1.
    assertEquals("init 1/1 2/1 3/1 4/1 5/1 dispose", r.calls.toString());

    // 10 frames in 500 ms; frame 3 takes 250 ms, so frames are skipped after it
    r = new Recorder();
    r.slow = 250;
    r.setAnimationLength(10);
    r.setPreferredDuration(500);
    long t = System.currentTimeMillis();
    r.execute();
    t = System.currentTimeMillis() - t;
    String calls = r.calls.toString();
    // Some call after the slow frame must step by 2 to 9. The steps still add up to 10, and the
    // run takes at least 450 of its 500 ms.
    assertTrue(calls, calls.matches("init 1/1 .*/[2-9] .*dispose"));
    assertEquals(10, r.advanced);
    assertTrue("" + t, t >= 450);
  }
}
