/*
 * Starts the real program through its main method and drives it as a user would, dispatching mouse
 * events and setting spinner and slider values on the event dispatch thread. Components are found
 * by type under the frame, and results leave each Runnable through the instance fields. The test
 * polls the status label for "Training complete" rather than assuming training is done when an
 * event returns. The session trains, retrains with fewer images, recognizes a stroke and checks
 * the border colours, then clears and zooms the canvas.
 */
package ai.zallarex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.Test;

/**
 * Runs the program as a user does: training, retraining, recognizing, clearing and zooming.
 * Needs a display (xvfb-run).
 */
public class NumberRecognitionUITest {
    private JFrame frame;
    /**
     * The one label without an icon; if several lack one, the last found wins.
     */
    private JLabel status;
    /**
     * Rebuilt on every statusText call from the labels that carry an icon, in search order.
     */
    private List<JLabel> images;
    private String text;
    private boolean ink;
    private NumberRecognitionUI.DrawingPanel draw;

    @Test
    public void userSession() throws Exception {
        // MouseEvent's first use takes the toolkit lock, which may deadlock once the window shows
        Class.forName(MouseEvent.class.getName());
        NumberRecognitionUI.main(new String[0]);
        onEdt(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames()) {
                    // A frame that is hidden or has another title is passed over; with no match,
                    // frame stays null.
                    if (f.isVisible() && "Optical Number Recognition".equals(f.getTitle())) {
                        frame = (JFrame) f;
                    }
                }
                // a stroke ends before the first training has, so there is no net yet
                draw = find(frame, NumberRecognitionUI.DrawingPanel.class).get(0);
                click(draw, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1);
                click(draw, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1);
            }
        });
        try {
            awaitTraining();
            assertEquals(10, images.size());

            onEdt(new Runnable() {
                public void run() {
                    // Blanking the status makes the next wait see a fresh "Training complete"
                    // instead of the earlier one.
                    status.setText("");
                    click(images.get(1), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
                    // the image panel's lock holds the retraining back while a stroke ends
                    synchronized (images.get(0).getParent()) {
                        find(frame, JSpinner.class).get(0).setValue(1);
                        click(draw, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1);
                        click(draw, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1);
                    }
                }
            });
            awaitTraining();
            assertEquals(2, images.size());
            assertFalse("training clears the input, so it clears the canvas too", inked());

            onEdt(new Runnable() {
                public void run() {
                    click(images.get(1), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
                    click(draw, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1);
                    click(draw, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1);
                }
            });
            // Read without polling, so recognition must have set the status before the dispatched
            // events returned.
            assertEquals("Number Recognized.", statusText());
            assertEquals(Color.BLACK, ((LineBorder) images.get(0).getBorder()).getLineColor());
            assertEquals(Color.RED, ((LineBorder) images.get(1).getBorder()).getLineColor());

            onEdt(new Runnable() {
                public void run() {
                    click(draw, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 2);
                    find(frame, JSlider.class).get(0).setValue(8);
                }
            });
            assertEquals("Cleared", statusText());
            // At zoom 8 the canvas asks for 21 * 8 + 1 = 169 by 29 * 8 + 1 = 233 pixels.
            assertEquals(new Dimension(21 * 8 + 1, 29 * 8 + 1), draw.getPreferredSize());
        } finally {
            // Closes the window even when an assertion fails.
            frame.dispose();
        }
    }

    /** Waits a few seconds at most for "Training complete", then finds the number images. */
    private void awaitTraining() throws Exception {
        // Polls every 50 ms for up to 10 seconds; on timeout the assertion below fails and shows
        // the last status.
        long deadline = System.currentTimeMillis() + 10000;
        while (!"Training complete".equals(statusText())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("Training complete", statusText());
    }

    private String statusText() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                images = new ArrayList<JLabel>();
                for (JLabel label : find(frame, JLabel.class)) {
                    if (label.getIcon() == null) {
                        status = label;
                    } else {
                        images.add(label);
                    }
                }
                text = status.getText();
            }
        });
        return text;
    }

    /** Whether the drawing panel shows ink inside its outline. */
    private boolean inked() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Renders the panel at its current size into an offscreen image; a zero width or
                // height makes this constructor throw.
                BufferedImage img = new BufferedImage(draw.getWidth(), draw.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                draw.paint(img.getGraphics());
                ink = false;
                // Both loops skip the outermost pixel on each side, so the outline drawn there
                // does not count as ink.
                for (int x = 1; x < img.getWidth() - 1; x++) {
                    for (int y = 1; y < img.getHeight() - 1; y++) {
                        ink |= img.getRGB(x, y) != Color.WHITE.getRGB();
                    }
                }
            }
        });
        return ink;
    }

    private static void click(Component c, int id, int button, int count) {
        // The event is at (5, 5) with no modifiers and no popup trigger; dispatchEvent processes
        // it at once on the calling thread.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, count,
                false, button));
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event dispatch thread; an exception from r comes back
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Depth-first search in component order; a matching component that is also a Container is
     * searched too, so nested matches follow their parent.
     */
    private static <T> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
