import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Drives ShapeGmen in a frame as main joins it; modal dialogs are answered by pressing their buttons.
 */
public class ShapeGmenTest {
	@Rule
	public Timeout limit = Timeout.seconds(60);  // a broken game can leave the clock thread running
	JFrame frame;
	ShapeGmen g;

	@Before
	public void open() throws Exception {
		edt(() -> {
			frame = new JFrame();
			frame.getContentPane().add(g = new ShapeGmen("Win"));
			frame.setSize(800,550);
			frame.setVisible(true);
		});
		until(() -> g.fm != null);  // the right panel has painted, as startP needs
	}

	@After
	public void close() throws Exception {
		edt(frame::dispose);
	}

	@Test
	public void windowAndAppletStartGiveTheSameLayout() throws Exception {
		edt(() -> ShapeGmen.main(new String[0]));
		JFrame f = null;
		for (Frame x : Frame.getFrames())
			if (x.getTitle().endsWith(ShapeGmen.version)) f = (JFrame)x;
		assertEquals(800, f.getWidth());
		assertEquals(550, f.getHeight());
		ShapeGmen applet = new ShapeGmen();  // what an applet host does
		edt(applet::init);
		for (ShapeGmen s : new ShapeGmen[]{(ShapeGmen)f.getContentPane().getComponent(0), applet}) {
			BorderLayout l = (BorderLayout)s.getContentPane().getLayout();
			assertSame(s.p1, l.getLayoutComponent(BorderLayout.NORTH));
			assertSame(s.p2, l.getLayoutComponent(BorderLayout.CENTER));
			assertSame(s.labCom, l.getLayoutComponent(BorderLayout.SOUTH));
			assertEquals(18, s.p1.getComponentCount());
		}
		edt(f::dispose);
	}

	@Test
	public void startBuildsTheCopyWithNErrDistinctAlteredRowsOfAllowedKinds() throws Exception {
		edt(() -> { g.cbN0.setSelectedItem("15"); g.cbN1.setSelectedItem("5"); });
		assertEquals(15, g.nElem);
		assertEquals(5, g.nErr);
		for (int k = 0; k < 7; k++) {
			int kind = k;
			edt(() -> g.cbS.setSelectedIndex(kind));
			assertEquals(k, g.kShape);
			click(g.btnS);
			assertEquals(1, g.startFlag);
			assertFalse(g.btnS.isEnabled() || g.cbN0.isEnabled() || g.cbN1.isEnabled()
				|| g.rbMnr.isEnabled() || g.rbMlr.isEnabled() || g.rbMul.isEnabled());
			int altered = 0;
			boolean tallSwap = false;
			for (int i = 0; i < g.nElem; i++) {
				for (int[] row : new int[][]{g.dd[i], g.ddB[i]})
					assertTrue(k < 5 ? row[0] == k : row[0] < k-1);  // mix of four: 0-3, of five: 0-4
				boolean differs = !Arrays.equals(g.dd[i], g.ddB[i]);
				assertEquals(g.chkA[i] == 1, differs);
				if (differs) altered++;
				if (k == 2 && differs && g.ddB[i][5] == g.dd[i][3] && g.dd[i][5]-g.dd[i][3] >= g.h/5) {
					tallSwap = true;  // a tall rectangle's y swap: drawn from the smaller y, it must still change
					assertNotEquals(g.dd[i][5]-g.dd[i][3], Math.abs(g.ddB[i][5]-g.ddB[i][3]));
				}
			}
			assertEquals(5, altered);
			end();
			if (k == 2 && !tallSwap) k--;  // rectangles again until one gets that change
		}
	}

	@Test
	public void pickMeasuresToEachKindsOutline() throws Exception {
		edt(() -> g.cbN1.setSelectedItem("5"));
		click(g.btnS);
		lay(new int[][]{
			{1,0, 100,100, 190,100},  // circle of radius 90 around (100,100)
			{2,1, 60,60, 140,140},    // rectangle inside it
			{3,2, 150,350, 350,350},  // triangle with apex (250,190)
			{4,4, 220,290, 0,1},      // "A" inside the triangle, its box reaching up strH from y=290
			{0,5, 200,278-g.strH, 260,278-g.strH}});  // a line above it; the other rows have no length
		int[][] presses = {{100,15}, {100,100}, {250,347}, {227,292-g.strH}};
		for (int k = 0; k < 4; k++) {
			press(presses[k][0], presses[k][1]);
			assertEquals(1, g.chkB[k]);
			assertEquals(k+1, g.nChk);
		}
		until(() -> g.labN2.getText().equals("4"));
		end();
	}

	@Test
	public void pickAndUnpickMapMirroredClicksBack() throws Exception {
		edt(() -> g.cbN1.setSelectedItem("2"));
		for (JRadioButton rb : new JRadioButton[]{g.rbMnr, g.rbMlr, g.rbMul}) {
			edt(rb::doClick);
			click(g.btnS);
			int w = g.w, h = g.h;
			lay(new int[][]{
				{0,3, w*2/3,100, w-20,100},   // the target, right and up
				{0,0, 20,100, w/3,100},       // its left-right mirror image
				{0,1, w*2/3,h-100, w-20,h-100}});  // its up-down mirror image
			int x = rb == g.rbMlr ? 40 : w-40, y = rb == g.rbMul ? h-100 : 100;
			assertEquals(2, thick(shot(g.p2b), x, y, 3));  // drawn where the click lands
			press(x, y);
			assertEquals(1, g.chkB[0]);
			assertEquals(1, g.nChk);
			press(x, y);
			assertEquals(0, g.chkB[0]);
			assertEquals(0, g.nChk);
			end();
		}
	}

	@Test
	public void confirmNoKeepsPlayingAndThePickLimitSelectsNothing() throws Exception {
		click(g.btnS);  // nErr is 1
		lines();
		press(40, row(0));
		assertTrue(answer(dialog(), 1).contains("間違いの数が 1 こになりました"));  // No
		assertEquals(1, g.startFlag);
		assertEquals(1, g.chkB[0]);
		press(40, row(1));
		assertEquals("間違いの数は 1 こまでです。", answer(dialog(), 0));
		assertEquals(0, g.chkB[1]);
		assertEquals(1, g.nChk);
		end();
	}

	@Test
	public void resultScoresShowsTheErrorsThickAndResets() throws Exception {
		edt(() -> g.cbN1.setSelectedItem("3"));
		click(g.btnS);
		lines();
		until(() -> Double.parseDouble(g.labT.getText().replaceAll("[^0-9.]", "")) >= 0.3);  // the clock runs
		int[] err = errors();
		int other = 0;
		while (g.chkA[other] == 1) other++;
		press(40, row(err[0]));
		click(g.btnE);
		JDialog d = dialog();
		assertEquals(1, g.endFlag);
		for (JPanel p : new JPanel[]{g.p2a, g.p2b}) {
			BufferedImage img = shot(p);
			assertEquals(4, thick(img, 40, row(err[1]), err[1]));
			assertEquals(2, thick(img, 40, row(other), other));
		}
		assertTrue(answer(d, 0).contains("：33点"));
		g.th.join();
		assertEquals(2, g.endFlag);
		assertTrue(g.btnS.isEnabled() && g.cbN0.isEnabled() && g.cbN1.isEnabled()
			&& g.rbMnr.isEnabled() && g.rbMlr.isEnabled() && g.rbMul.isEnabled());
		assertEquals("　0.0 秒(びょう)", g.labT.getText());
		assertEquals(0, thick(shot(g.p2a), 40, row(err[1]), err[1]));  // blank
		assertEquals(0, thick(shot(g.p2b), 40, row(err[1]), err[1]));

		click(g.btnS);  // all three found: the third pick asks, and Yes scores
		lines();
		for (int e : errors()) press(40, row(e));
		answer(dialog(), 0);
		assertTrue(answer(dialog(), 0).contains("１００点"));
		g.th.join();
	}

	@Test
	public void calcDistMeasuresToTheSegmentOrItsNearerEnd() {
		ShapeGmen.JPanelB b = (ShapeGmen.JPanelB)g.p2b;
		assertEquals(3, b.calcDist(5,3, 0,0, 10,0), 1e-9);   // beside
		assertEquals(5, b.calcDist(-4,3, 0,0, 10,0), 1e-9);  // before the start
		assertEquals(5, b.calcDist(13,4, 0,0, 10,0), 1e-9);  // beyond the end
		assertEquals(5*g.w, b.calcDist(1,1, 7,7, 7,7), 1e-9);  // no length
		assertEquals(0, b.calcDist(1,5, 0,0, 2,10), 1e-6);     // exactly on a diagonal
	}

	@Test
	public void gridDrawsLightGrayLinesOnBothPanels() throws Exception {
		for (JRadioButton rb : new JRadioButton[]{g.rb0, g.rb1, g.rb2}) {
			edt(rb::doClick);
			for (JPanel p : new JPanel[]{g.p2a, g.p2b}) {
				BufferedImage img = shot(p);
				int w = img.getWidth(), y = img.getHeight()*3/4, gray = Color.LIGHT_GRAY.getRGB();
				assertEquals(rb != g.rb0, img.getRGB(w/5, y) == gray);
				assertEquals(rb == g.rb2, img.getRGB(w/10, y) == gray);
			}
		}
	}

	static int row(int i) {
		return 30+40*i;
	}

	/** Replaces the figure by lines from x=20 to w/3 at row(i), in colour i%6, the same in dd and ddB. */
	void lines() throws Exception {
		int[][] rows = new int[g.nElem][];
		for (int i = 0; i < rows.length; i++) rows[i] = new int[]{0, i%6, 20, row(i), g.w/3, row(i)};
		lay(rows);
	}

	void lay(int[][] rows) throws Exception {
		edt(() -> {
			for (int i = 0; i < g.nElem; i++) {
				g.dd[i] = i < rows.length ? rows[i].clone() : new int[6];
				g.ddB[i] = g.dd[i].clone();
			}
		});
	}

	int[] errors() {
		int[] err = new int[g.nErr];
		for (int i = 0, n = 0; i < g.nElem; i++) if (g.chkA[i] == 1) err[n++] = i;
		return err;
	}

	/** Counts the pixels of colour c[i%6], that of row i in lines(), within 5 of (x,y) down the column. */
	int thick(BufferedImage img, int x, int y, int i) {
		int n = 0;
		for (int yy = y-5; yy <= y+5; yy++) if (img.getRGB(x, yy) == g.c[i%6].getRGB()) n++;
		return n;
	}

	static BufferedImage shot(JPanel p) throws Exception {
		BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> { Graphics gr = img.createGraphics(); p.paint(gr); gr.dispose(); });
		return img;
	}

	/** Ends the game with btnE, presses OK on the result and waits for the clock thread to stop. */
	void end() throws Exception {
		click(g.btnE);
		answer(dialog(), 0);
		g.th.join();
	}

	void press(int x, int y) throws Exception {
		later(() -> g.p2b.dispatchEvent(new MouseEvent(g.p2b, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false)));
	}

	static void click(AbstractButton b) throws Exception {
		later(b::doClick);
	}

	/** Runs r on the event thread and waits for it, or for the dialog it opens, whose loop runs the empty task. */
	static void later(Runnable r) throws Exception {
		SwingUtilities.invokeLater(r);
		edt(() -> {});
	}

	static JDialog dialog() throws Exception {
		for (int i = 0; i < 500; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) return (JDialog)w;
		throw new AssertionError("no dialog");
	}

	/** Presses button n of the dialog (0: Yes or OK, 1: No) and returns its message. */
	static String answer(JDialog d, int n) throws Exception {
		JOptionPane pane = (JOptionPane)d.getContentPane().getComponent(0);
		List<JButton> buttons = new ArrayList<>();
		collect(pane, buttons);
		edt(buttons.get(n)::doClick);
		until(() -> !d.isShowing());
		return (String)pane.getMessage();
	}

	static void collect(Container c, List<JButton> buttons) {
		for (Component k : c.getComponents())
			if (k instanceof JButton) buttons.add((JButton)k);
			else if (k instanceof Container) collect((Container)k, buttons);
	}

	static void until(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(ok.getAsBoolean());
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
