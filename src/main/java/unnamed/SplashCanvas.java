/*
 * Shows a full-screen splash that builds its logo image from a packed resource wrapped in fixed
 * header and trailer bytes. The constructor loads the logo and makes the canvas current.
 * startThread then runs a loop that advances the reveal and repaints every frameInterval
 * milliseconds until elapsed passes duration. After that the image is dropped and GameMain is
 * asked to create its canvas and start the game. The setters only take effect if called before the
 * thread reads them.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import minolix.GameMain;

public class SplashCanvas
  extends FullCanvas
  implements Runnable
{
  public int frameInterval = 50;
  public long duration = 2000L;

  /**
   * Counts only time spent while the canvas is shown.
   */
  public long elapsed = 0L;

  /**
   * Static so getOtherDisplayable works without an instance; the constructor sets it.
   */
  public static MIDlet midlet;

  private Image logo;

  private int logoWidth;

  private int logoHeight;

  private int screenWidth;

  private int screenHeight;

  /**
   * Pixels of reveal, growing by 4 per frame.
   */
  private int progress;

  public SplashCanvas(MIDlet owner) {
    midlet = owner;
    loadLogo();

    Display.getDisplay(midlet).setCurrent(this);
  }

  // the current displayable, unless there is none or it is the splash itself
  public static Displayable getOtherDisplayable() {
    if (Display.getDisplay(midlet).getCurrent() == null)
      return null;
    if (Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas)
      return null;
    return Display.getDisplay(midlet).getCurrent();
  }

  public void setFrameInterval(int interval) {
    this.frameInterval = interval;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void startThread() {
    (new Thread(this)).start();
  }

  public void run() {
    while (this.elapsed <= this.duration) {
      if (isShown()) {
        long l = System.currentTimeMillis();
        advance();
        repaint();
        serviceRepaints();

        int i = (int)(System.currentTimeMillis() - l);
        if (i < this.frameInterval) {
          try {
            Thread.sleep((this.frameInterval - i));
          } catch (Exception exception) {}

          // Only the slept part is added: a 12 ms frame at interval 50 sleeps and adds 38. A frame
          // of 50 ms or more adds exactly 50, so real time exceeds duration.
          this.elapsed += (this.frameInterval - i);
        }
        else {

          this.elapsed += this.frameInterval;
        }
      } else {
        // Waiting a frame lets the loop see the canvas being shown; a bare spin never reads it again.
        try {
          Thread.sleep(this.frameInterval);
        } catch (Exception exception) {}
      }
    }

    // The logo is dropped before the game starts, to free its memory.
    releaseImage();

    try {
      // Failures while starting the game are swallowed here.
      launchGame();
    } catch (Exception exception) {}
  }

  private void releaseImage() {
    this.logo = null;
    System.gc();
  }

  public void loadLogo() {
    // PNG signature and header chunk, and the tail with the IEND chunk, around the packed image data
    byte[] header = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 100, 0, 0, 0, 51, 8, 3, 0, 0, 0, 86, -73, 93, 41, 0, 0, 0, 105, 80, 76, 84, 69, 54, 43, 0, -66, -97, 33, -1, -52, 0 };

    byte[] trailer = {
        -74, 105, 25, -60, 115, 32, -98, 19, 123, -17,
        -63, 2, 77, -26, 86, 58, 33, -103, 13, -13,
        27, 89, -30, -32, 75, -120, -73, -24, -3, 127,
        -98, 53, 47, -62, 76, -13, -123, -101, 0, 0,
        0, 0, 73, 69, 78, 68, -82, 66,
        96, -126 };
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    try {
      // A missing resource gives a null stream, so the resulting exception reaches the catch
      // below.
      InputStream inputStream = "".getClass().getResourceAsStream("/minisoyo.pak");
      // The buffer is sized from available() and filled by a single read call.
      byte[] data = new byte[inputStream.available()];

      inputStream.read(data);

      inputStream.close();
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      byteArrayOutputStream.write(header);
      byteArrayOutputStream.write(data);
      byteArrayOutputStream.write(trailer);
      data = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream.close();
      // The bytes are concatenated in order header, data, trailer before decoding.
      this.logo = Image.createImage(data, 0, data.length);
      this.logoWidth = this.logo.getWidth();
      this.logoHeight = this.logo.getHeight();
    } catch (Exception exception) {
      // Any load failure ends the midlet; the constructor still makes the splash current.
      midlet.notifyDestroyed();
    }
  }

  public void advance() {
    // With a logo 60 wide, progress steps 0, 4, ..., 60, 64 and then stays put.
    if (this.progress > this.logoWidth)
      return;
    this.progress += 4;
  }

  public void launchGame() throws Exception {
    ((GameMain)midlet).createCanvas();
    ((GameMain)midlet).startGame();
  }

  public void paint(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Anchor 3 centers the image on the screen's midpoint.
    g.drawImage(this.logo, this.screenWidth / 2, this.screenHeight / 2, 3);

    // the logo is uncovered from the middle, then covered again by lines from its edges
    if (this.progress < this.logoWidth / 2) {
      // Say the logo is 60 wide and progress is 10. The fill hides logo columns 10 to 49, and
      // lines every 2 pixels stripe the 10-pixel edge strips.
      g.fillRect(this.progress + (this.screenWidth - this.logoWidth) / 2, (this.screenHeight - this.logoHeight) / 2, this.logoWidth - 2 * this.progress, this.logoHeight);

      for (int i = 0; i < this.progress; i += 2) {
        g.drawLine(i + (this.screenWidth - this.logoWidth) / 2, 0, i + (this.screenWidth - this.logoWidth) / 2, this.screenHeight);
        g.drawLine(this.logoWidth + (this.screenWidth - this.logoWidth) / 2 - i, 0, this.logoWidth + (this.screenWidth - this.logoWidth) / 2 - i, this.screenHeight);
      }
    } else {

      // At progress 40 the middle is shown and stripes cover columns 0 to 18 from each edge. The
      // stripes shrink to none once progress reaches logoWidth.
      for (int i = 0; i < this.logoWidth - this.progress; i += 2) {
        g.drawLine(i + (this.screenWidth - this.logoWidth) / 2, 0, i + (this.screenWidth - this.logoWidth) / 2, this.screenHeight);
        g.drawLine(this.logoWidth + (this.screenWidth - this.logoWidth) / 2 - i, 0, this.logoWidth + (this.screenWidth - this.logoWidth) / 2 - i, this.screenHeight);
      }
    }
  }
}
