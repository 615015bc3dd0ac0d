/*
 * Groups a pattern with a buffered image and a Swing label.
 */
package ai.zallarex.ui;

import ai.zallarex.Pattern;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class NumberImage {
	Pattern pattern;
	BufferedImage image;
	JLabel label;
}
