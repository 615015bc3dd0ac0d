package ai.zallarex.ui;

import ai.zallarex.ZallarexNet;
import ai.zallarex.INNet;
import ai.zallarex.Pattern;
import ai.zallarex.PatternNotFoundException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Draw a number within the drawing panel. The image in the "Recognized" panel
 * above the drawing panel represents the zallarex network's interpretation of
 * the number. Note that the zallarex network is incredibly simple and
 * incapable of recognizing much outside of idealized input.
 */
public class NumberRecognitionUI {
    /**
     * Every pattern has IMG_W * IMG_H = 21 * 29 = 609 cells. The training PNGs, the drawing grid
     * and the recognition panel all index into this same flat row-major layout.
     */
    private static final int IMG_W = 21, IMG_H = 29;
    private int zoom = 16; // pixel zoom for numbers on canvas

    private int trainingImages = 9; // highest number in the training set

    private Map<Integer, NumberImage> numberImageMap;

    private JPanel numberImagePanel;

    private RecognitionPanel recognitionPanel;

    private JLabel statusLabel;

    private DrawingPanel drawingPanel;

    private INNet nnet;

    private Pattern inputPattern = new Pattern(IMG_W * IMG_H);

    private Pattern outputPattern;

    /**
     * The array follows the TreeMap key order, ascending by digit.
     */
    private Pattern[] getNumberPatterns() {
        Pattern[] patterns = new Pattern[numberImageMap.size()];
        int i = 0;
        for (NumberImage ni : numberImageMap.values()) {
            patterns[i++] = ni.pattern;
        }
        return patterns;
    }

    private void createAndShowGUI() {
        JFrame frame = new JFrame("Optical Number Recognition");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(createNumbersPanel(), BorderLayout.BEFORE_LINE_BEGINS);
        topPanel.add(wrapRecognitionPanel(), BorderLayout.CENTER);
        topPanel.add(createZoomPanel(), BorderLayout.AFTER_LINE_ENDS);

        statusLabel = new JLabel("Idle");
        statusLabel.setPreferredSize(new Dimension(150, 22));

        mainPanel.add(topPanel, BorderLayout.PAGE_START);
        mainPanel.add(createDrawingPanel(), BorderLayout.CENTER);
        mainPanel.add(statusLabel, BorderLayout.PAGE_END);

        frame.getContentPane().add(mainPanel);

        frame.pack();

        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        new NetTrainingWorker().execute();
    }

    /**
     * Train the network on bitmapped pixels converted into Pattern objects.
     */
    class NetTrainingWorker extends SwingWorker<INNet, Void> {
        @Override
        protected INNet doInBackground() throws Exception {
            /*
             * sync on training, which occurs asynchronously with
             * modifications to the training set size
             */
            synchronized (numberImagePanel) {
                INNet net = new ZallarexNet(IMG_W * IMG_H);

                for (final NumberImage ni : numberImageMap.values()) {
                    // A null array makes the raster allocate a new one holding every band of every
                    // pixel. That array becomes the pattern, so its length follows the image's
                    // band count.
                    int[] pixels = ni.image.getData().getPixels(0, 0, IMG_W,
                            IMG_H, (int[]) null);
                    // Black pixels become -1 and other values are kept as they are. Drawing,
                    // display and highlighting all treat -1 as ink.
                    ni.pattern = new Pattern(normalize(pixels));
                    // make images clickable
                    ni.label.addMouseListener(new MouseInputAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            // Only a double click copies a training image onto the drawing panel;
                            // single clicks are ignored.
                            if (e.getClickCount() < 2) {
                                return;
                            }
                            drawingPanel.copyImage(ni.pattern);
                        }
                    });
                }
                // Trains on every image currently in the map, in ascending digit order because the
                // map is a TreeMap.
                net.train(getNumberPatterns());
                return net;
            }
        }

        /**
         * Normalize the input image for the zallarex net: black pixels (0)
         * become -1, all other pixels are left unchanged.
         * 
         * @param pixels
         *            multi-banded array of pixels.
         * @return the array, normalized for zallarex nets
         */
        private int[] normalize(int[] pixels) {
            for (int i = 0; i < pixels.length; i++)
                if (pixels[i] == 0)
                    pixels[i] = -1;
            return pixels;
        }

        @Override
        protected void done() {
            try {
                // Runs on the event thread. Until the first training finishes, nnet is null.
                nnet = get();
                // Clears the drawing, its input to all 1s and its canvas alike, to the blank state
                // after each training run. Done here on the event thread, so no stroke races it.
                drawingPanel.clearPoints();
                statusLabel.setText("Training complete");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void resetInputPattern() {
        inputPattern.reset(1);
    }

    private JPanel createDrawingPanel() {
        JPanel wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createTitledBorder("Draw"));
        drawingPanel = new DrawingPanel(statusLabel);
        drawingPanel.setBackground(Color.WHITE);
        wrapper.add(drawingPanel);
        return wrapper;
    }

    private JPanel createZoomPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("Zoom"));
        // Zoom runs from 1 to 16 screen pixels per image cell.
        final JSlider zoomSlider = new JSlider(JSlider.HORIZONTAL, 1, 16, zoom);
        zoomSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                if (!source.getValueIsAdjusting()) {
                    // do nothing
                }
                zoom = source.getValue();
                // force the drawing panel to resize itself and others
                drawingPanel.invalidate();
                // The drawing panel's preferred size depends on zoom, so the window is revalidated
                // to pick up the new size.
                drawingPanel.getTopLevelAncestor().validate();
            }
        });
        panel.add(zoomSlider);
        return panel;
    }

    private JPanel wrapRecognitionPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("Recognized"));
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        recognitionPanel = new RecognitionPanel();
        panel.add(Box.createRigidArea(new Dimension(75, 10)));
        panel.add(recognitionPanel);

        return panel;
    }

    // TODO: encapsulate common drawing functionality between this and the
    // drawingpanel.
    class RecognitionPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private Set<Point> points;

        public RecognitionPanel() {
            points = new HashSet<Point>();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The outline is drawn at IMG_W by IMG_H. Each point is drawn at its own pixel, so the
            // panel shows the pattern at scale 1.
            g.drawRect(0, 0, IMG_W, IMG_H);

            Iterator<Point> pointi = points.iterator();
            while (pointi.hasNext()) {
                Point p = pointi.next();
                g.drawLine(p.x, p.y, p.x, p.y);
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // drawRect covers width + 1 by height + 1 pixels, so the extra pixel keeps the right
            // and bottom edges of the outline visible.
            return new Dimension(IMG_W + 1 /* border */, IMG_H + 1 /* border */);
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(IMG_W + 1 /* border */, IMG_H + 1 /* border */);
        }

        @Override
        public Color getBackground() {
            return Color.WHITE;
        }

        public void copyImage(Pattern pattern) {
            points.clear();
            for (int i = 0; i < pattern.size(); i++) {
                if (pattern.get(i) == -1) {
                    // Flat index back to grid coordinates. For example, i = 50 gives column 50 %
                    // 21 = 8 and row 50 / 21 = 2.
                    points.add(new Point(i % IMG_W, i / IMG_W));
                }
            }
            this.repaint();
        }
    }

    private JPanel createNumbersPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("Numbers"));
        panel.setToolTipText("Numbers that may be recognized");

        numberImageMap = new TreeMap<Integer, NumberImage>();

        numberImagePanel = new JPanel();
        populateNumberPanel();

        final JSpinner imageSpinner = new JSpinner(new SpinnerNumberModel(
                trainingImages, 0, 9, 1));
        imageSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                trainingImages = (Integer) imageSpinner.getModel().getValue();
                // Each spinner change rebuilds the image set and starts a new training run.
                reloadImages();
            }
        });
        panel.add(imageSpinner);
        panel.add(numberImagePanel);

        return panel;
    }

    private void populateNumberPanel() {
        numberImageMap.clear();
        numberImagePanel.removeAll();
        // The bound is inclusive, so trainingImages = 9 loads ten images, 0 through 9. The spinner
        // range 0..9 keeps at least one image loaded.
        for (int i = 0; i <= trainingImages; i++) {
            NumberImage ni = new NumberImage();
            numberImageMap.put(i, ni);

            // load number images from the classpath
            try {
                // Each digit image is read from the classpath root as "/<digit>.png". Read from
                // the URL, ImageIO opens and closes the stream itself.
                ni.image = ImageIO
                        .read(this.getClass().getResource("/" + i
                                + ".png"));
            } catch (IOException e) {
                // A missing or unreadable image stops population with an unchecked exception.
                throw new RuntimeException("Error loading number images.", e);
            }
            ni.label = new JLabel(new ImageIcon(ni.image));
            ni.label.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            numberImagePanel.add(ni.label, BorderLayout.CENTER);
        }
    }

    private void reloadImages() {
        synchronized (numberImagePanel) {
            populateNumberPanel(); // repopulate ui
            numberImagePanel.invalidate();
            // Revalidates the whole window so the changed number of images is laid out again.
            numberImagePanel.getTopLevelAncestor().validate();
            // retrain the net
            new NetTrainingWorker().execute();
        }
    }

    public static void main(String[] args) throws IOException {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new NumberRecognitionUI().createAndShowGUI();
            }
        });
    }

    /**
     * Allows user to draw an image and register with the zallarex strategy.
     * 
     * The user will draw a number in the drawing panel. Each drawn or erased
     * pixel updates the input {@link Pattern}; on mouse released events, that
     * pattern is matched against the training set. If Pattern A is similar to
     * a pattern in the training set, then Pattern A will be recognized.
     */
    class DrawingPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        private Set<Point> points;
        private JLabel statusLabel;
        private boolean painting;
        private boolean erasing;

        public DrawingPanel(JLabel status) {
            statusLabel = status;
            points = new HashSet<Point>();
            MouseInputAdapter mouseAdapter = new MyMouseAdapter();
            addMouseListener(mouseAdapter);
            addMouseMotionListener(mouseAdapter);
        }

        // processes the mouse events on the pixel image to allow the user to
        // modify the input image
        private class MyMouseAdapter extends MouseInputAdapter {
            @Override
            public void mouseDragged(MouseEvent e) {
                // if the user is not actively painting or erasing, don't
                // proceed
                if (!(painting || erasing)) {
                    return;
                }
                int x = e.getX();
                int y = e.getY();

                // if the mouse position does not fall within the drawing
                // panel, don't proceed
                if (x < 0 || x >= IMG_W * zoom || y < 0 || y >= IMG_H * zoom) {
                    return;
                }

                if (painting) {
                    // Integer division snaps the mouse position to the enlarged cell under it.
                    addPoint(x / zoom, y / zoom);
                }
                if (erasing) {
                    clearPoint(x / zoom, y / zoom);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double right-click clears the canvas. The first press of that click has
                // already started erasing.
                if (e.getButton() == MouseEvent.BUTTON3
                        && e.getClickCount() > 1) {
                    clearPoints();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The left button paints and the right button erases; any other button ends both
                // modes. The two flags are never both true.
                if (e.getButton() == MouseEvent.BUTTON1) {
                    painting = true;
                    erasing = false;
                    statusLabel.setText("Painting...");
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    erasing = true;
                    painting = false;
                    statusLabel.setText("Erasing...");
                } else {
                    painting = false;
                    erasing = false;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // A release after a press of some other button does not trigger recognition.
                if (!painting && !erasing)
                    return;
                statusLabel.setText("Recognizing...");
                recognizeImage();
            }
        }

        /**
         * Copy an image (in zallarex pattern form) to the drawing panel for
         * further modification or interpretation.
         * 
         * @param pattern
         *            the image pattern
         */
        public void copyImage(Pattern pattern) {
            points.clear();
            // The training pattern is copied into the input, so later edits on the canvas leave
            // the training set unchanged.
            pattern.copyTo(inputPattern);
            for (int i = 0; i < pattern.size(); i++) {
                if (pattern.get(i) == -1) {
                    points.add(new Point(i % IMG_W, i / IMG_W));
                }
            }
            this.repaint();
        }

        private void addPoint(int x, int y) {
            points.add(new Point(x, y));
            // Row-major index, so (x=3, y=2) maps to 21 * 2 + 3 = 45. Inked cells are -1 and blank
            // cells are 1, the same convention normalize produces.
            inputPattern.set(IMG_W * y + x, -1);
            this.repaint();
        }

        private void clearPoint(int x, int y) {
            points.remove(new Point(x, y));
            // Erasing restores the blank value 1 rather than removing the cell, so the pattern
            // length never changes.
            inputPattern.set(IMG_W * y + x, 1);
            this.repaint();
        }

        private void clearPoints() {
            statusLabel.setText("Cleared");
            points.clear();
            resetInputPattern();
            this.repaint();
        }

        private void recognizeImage() {
            // Nothing to match against until the first training run has finished.
            if (nnet == null) {
                return;
            }
            try {
                // Matches the drawing against the trained patterns.
                outputPattern = nnet.match(inputPattern);
            } catch (PatternNotFoundException e) {
                // no earlier match may exist yet
                if (outputPattern == null) {
                    outputPattern = new Pattern(IMG_W * IMG_H);
                }
                outputPattern.reset(1);
                statusLabel.setText("Number NOT recognized.");
                return;
            } finally {
                // A finally block also runs after the return in the catch, so the borders and the
                // recognition panel are refreshed whether or not a match was found.
                highlightImage();
                recognitionPanel.copyImage(outputPattern);
            }
        }

        /**
         * Draw a red border around the recognized image in the training set.
         */
        private void highlightImage() {
            boolean recognized = false;
            for (NumberImage ni : numberImageMap.values()) {
                // Recognition means an exact equality between the net's output and one training
                // pattern. Every other image gets its border reset to black, as does one whose
                // pattern a retraining run has not set yet (null).
                if (outputPattern.equals(ni.pattern)) {
                    ni.label.setBorder(BorderFactory.createLineBorder(Color.RED,
                            1));
                    recognized = true;
                    continue;
                }
                ni.label.setBorder(BorderFactory.createLineBorder(Color.BLACK,
                        1));
            }
            statusLabel.setText(String.format("Number %sRecognized.",
                    recognized ? "" : "NOT "));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.drawRect(0, 0, IMG_W * zoom, IMG_H * zoom);
            Iterator<Point> pointi = points.iterator();
            while (pointi.hasNext()) {
                Point p = pointi.next();
                // Each pattern cell is filled as a zoom by zoom square.
                g.fillRect(p.x * zoom, p.y * zoom, zoom, zoom);
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Same extra pixel as the recognition panel, so the outline's right and bottom edges
            // are not clipped at the scaled size.
            return new Dimension(IMG_W * zoom + 1 /* border */, IMG_H * zoom
                    + 1 /* border */);
        }
    }
}
