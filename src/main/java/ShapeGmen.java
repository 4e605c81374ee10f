/*
 * A spot-the-difference game. startP fills dd with random shapes, copies them to ddB, alters nErr
 * entries of ddB and marks those entries in chkA. JPanelA draws dd, and JPanelB draws ddB through
 * an optional mirror. A click on JPanelB is un-mirrored, matched to the nearest outline, and
 * toggles that entry in chkB; endP then scores the entries where chkA and chkB are both set. A
 * thread started on each Start ticks every 100 ms to advance the timer, flip blink and repaint,
 * and it stops once endFlag is 2. startP reads w, h, fm and strH, which only the panels' paint
 * methods assign, so JPanelB must have painted before Start.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * Runs either in a frame through main, which sets appletMode to 0 and calls the String
 * constructor, or as an applet, whose host calls init.
 */
public class ShapeGmen extends JApplet  implements Runnable {
	static String version = "[Ver 1.1]";
	static int appletMode = 1;
	/**
	 * Lets the anonymous listeners and the dialogs refer to the outer instance, because inside
	 * those listeners this means the listener itself.
	 */
	ShapeGmen pf = this;
	Thread th;		//	Animationのスレッド
	int ctime = 0;	//	経過時間計測用カウンタ
	/**
	 * run flips this between 0 and 1 on every tick, so a selected shape is hidden on every other
	 * repaint.
	 */
	int blink = 0;	//	点滅表示用カウンタ１回のrunで反転する
	int startFlag = 0;	//	１：ゲーム中
	/**
	 * startP sets startFlag 1 and endFlag 0; endP sets endFlag 1 while the result dialog is open
	 * and 2 afterwards, which ends the run loop.
	 */
	int endFlag = 0;  //	1:結果表示中　2:終了後

	JPanel	p1 = new JPanel();
	JLabel	labTh = new JLabel("経過じかん",JLabel.CENTER);
	JLabel	labSh = new JLabel("形状のしゅるい",JLabel.CENTER);
	JLabel	labN0h = new JLabel("形状のかず",JLabel.CENTER);
	JLabel	labN1h = new JLabel("間違いのかず",JLabel.CENTER);
	JLabel	labN2h = new JLabel("見つけたかず",JLabel.CENTER);

	JButton	btnS = new JButton("スタート");  //	ゲーム開始指示
	JLabel	labT = new JLabel("0",JLabel.CENTER);  //	経過時間表示用
	Object[] itemS = new Object[]{
		"直線のみ","円のみ","長方形のみ","三角形のみ","英数字のみ",
		"総合１（図形のみ）","総合２（図形＋英数字）"};
	JComboBox cbS = new JComboBox(itemS);
	/**
	 * The string is 43 characters long. The largest start of 35 plus a length of 5 ends at index
	 * 40, and a length raised to 6 by startP ends at 41.
	 */
	String	strABC=		//	英数字の元になる文字列
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ"
		+"0123456789ABCDEFG";			//	開始位置0-35から数文字を切り出せるよう末尾を延長
	Object[] itemN0 = new Object[]{"10","15","20","30","50"};
	JComboBox cbN0 = new JComboBox(itemN0);
	Object[] itemN1 = new Object[]{"1","2","3","5"};
	JComboBox cbN1 = new JComboBox(itemN1);
	JLabel	labN2 = new JLabel("0",JLabel.CENTER);
	JButton	btnE = new JButton("おわり（次へ）");

	JRadioButton	rbMnr = new JRadioButton("ノーマル",true);
	JRadioButton	rbMlr = new JRadioButton("ミラー（左右）");
	JRadioButton	rbMul = new JRadioButton("ミラー（上下）");

	JRadioButton	rb0 = new JRadioButton("ｸﾞﾘｯﾄﾞなし",true);
	JRadioButton	rb1 = new JRadioButton("ｸﾞﾘｯﾄﾞ 5x5");
	JRadioButton	rb2 = new JRadioButton("ｸﾞﾘｯﾄﾞ 10x10");

	JPanel p2 = new JPanel();
	JPanel p2a0 = new JPanel();
	JPanel p2b0 = new JPanel();
	JLabel	lab2a = new JLabel("正しい図",JLabel.CENTER);
	JLabel	lab2b = new JLabel("間違いのある図",JLabel.CENTER);
	JPanel	p2a = new JPanelA();
	JPanel	p2b = new JPanelB();
	JLabel	labCom = new JLabel("「間違いのある図」の中で、左の図と形状や色が異なるものをクリックしてください"
	+"（再度クリックで選択解除）",
		JLabel.CENTER);

	/**
	 * dd[ix][1] and ddB[ix][1] index into this array, so colour indices range from 0 to 5.
	 */
	Color[] c = new Color[] { Color.RED,Color.GREEN,Color.BLUE,Color.GRAY,Color.BLACK,Color.MAGENTA };
	/**
	 * NMAX bounds every per-shape array, and the largest count offered in itemN0 is 50.
	 */
	int	NMAX = 100;
	int	kShape = 0;  //	選択されている形状
	int	nElem = 10;
	int	nErr = 1;
	int nChk = 0;  //	クリックして選択された数
	/**
	 * Each row is kind, colour index, x1, y1, x2, y2. For a circle, (x1,y1) is the centre and
	 * (x2,y2) a point on the rim. For text, x2 is the start offset into strABC, y2 the character
	 * count and (x1,y1) the baseline origin.
	 */
	int[][]	dd=new int[NMAX][6];
	/**
	 * Same layout as dd, holding the right-hand copy that includes the altered entries.
	 */
	int[][]	ddB=new int[NMAX][6];
	int[]	chkA=new int[NMAX];  //	その図形が間違いの図形であるとの正解マーク
	int[]	chkB=new int[NMAX];  //	ユーザーが間違いと判断して選択したマーク
	float	lineWidth = 2.0f;
	FontMetrics	fm;  //	strHはフォント固有の値なので、定数のようなものと思っても良い
	int	strH;
	int	w,h;
	/**
	 * Margin that keeps every random point at least 10 px from each edge of the panel.
	 */
	final int	dx=10,dy=10;  //	外枠のサイズ
	Random	rand = new Random();  //	サイコロ

	public static void main(String[] args) {
		appletMode = 0;
		JFrame frame = new JFrame(
	"ShapeGmen: 形状と色の間違いを探せ！　"+version);
		frame.getContentPane().add(new ShapeGmen("Win"));
		frame.setSize(800,550);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	public ShapeGmen() {
	}
	public ShapeGmen(String action) {  //	ウインドウ版(appletMode=0)でこれが実行される
		init();
	}

public void init(){
	//	コンポーネントのレイアウト
	Container cp = getContentPane();
	cp.setLayout(new BorderLayout());
	Border lineB = BorderFactory.createLineBorder(Color.GREEN,1);
	Border lineC = BorderFactory.createLineBorder(Color.ORANGE,2);

	//	上部の操作パネル
	p1.setLayout(new GridLayout(3,6));
	p1.add(labTh);
	labTh.setBorder(lineB);
	labTh.setForeground(Color.BLUE);
	p1.add(labSh);
	labSh.setBorder(lineB);
	labSh.setForeground(Color.BLUE);
	p1.add(labN0h);
	labN0h.setBorder(lineB);
	labN0h.setForeground(Color.BLUE);
	p1.add(labN1h);
	labN1h.setBorder(lineB);
	labN1h.setForeground(Color.BLUE);
	p1.add(labN2h);
	labN2h.setBorder(lineB);
	labN2h.setForeground(Color.BLUE);

	p1.add(btnS);
	p1.add(labT);
	labT.setBorder(lineB);
	p1.add(cbS);
	cbS.setBorder(lineB);
	p1.add(cbN0);
	cbN0.setBorder(lineB);
	p1.add(cbN1);
	cbN1.setBorder(lineB);
	p1.add(labN2);
	labN2.setBorder(lineB);
	p1.add(btnE);

	ButtonGroup	bg = new ButtonGroup();  //	ミラーのセレクト
	p1.add(rbMnr); bg.add(rbMnr);
		rbMnr.setBackground(new Color(0xCCCCFF));
	p1.add(rbMlr); bg.add(rbMlr);
		rbMlr.setBackground(new Color(0xCCCCFF));
	p1.add(rbMul); bg.add(rbMul);
		rbMul.setBackground(new Color(0xCCCCFF));

	ButtonGroup	bg2 = new ButtonGroup();  //	Gridのセレクト
	p1.add(rb0); bg2.add(rb0);
		rb0.setBackground(new Color(0xCCFFCC));
	p1.add(rb1); bg2.add(rb1);
		rb1.setBackground(new Color(0xCCFFCC));
	p1.add(rb2); bg2.add(rb2);
		rb2.setBackground(new Color(0xCCFFCC));

	cp.add(p1,BorderLayout.NORTH);

	//	中身　パネルをつりさげる
	p2.setLayout(new GridLayout(1,2));
	p2a0.setLayout(new BorderLayout());
	p2a0.add(lab2a,BorderLayout.NORTH);
		lab2a.setBorder(lineC);
		lab2a.setForeground(Color.BLUE);
	p2a0.add(p2a);
	p2.add(p2a0);
		p2a0.setBorder(lineC);
	p2b0.setLayout(new BorderLayout());
	p2b0.add(lab2b,BorderLayout.NORTH);
		lab2b.setBorder(lineC);
		lab2b.setForeground(Color.BLUE);
	p2b0.add(p2b);
	p2.add(p2b0);
		p2b0.setBorder(lineC);
	cp.add(p2,BorderLayout.CENTER);
	labCom.setForeground(Color.BLUE);
	cp.add(labCom,BorderLayout.SOUTH);

	//	アクションリスナー
	ActionListener btnListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// startP runs before the thread starts, so the shape data exist before the first
			// repaint tick.
			if(e.getSource() == btnS) {  //	スタートボタンが押された時
				startP();
				th = new Thread(pf);
				th.start();  //	Animation用のスレッドを起動する
			}else if(e.getSource() == btnE) {   //	おわりボタン（ゲーム中のみ）
			if(startFlag==1) {
				endP(2);  //	最終判定
				}
			}
		}
	};
	btnS.addActionListener(btnListener);
	btnE.addActionListener(btnListener);

	ItemListener comboListener = new ItemListener(){
		public void itemStateChanged(ItemEvent iv){
			Object obj = iv.getSource();
			// The index follows the order of itemS: 0 to 4 pick a single kind, 5 mixes four kinds
			// and 6 mixes five. Only startP reads kShape.
			if(obj == cbS ) {
				kShape = cbS.getSelectedIndex();
			}else if(obj == cbN0 ) {
				// startP disables cbN0 and cbN1, so nElem and nErr stay fixed for the length of a
				// game.
				nElem = Integer.parseInt((String)cbN0.getSelectedItem());
			}else if(obj == cbN1 ) {
				nErr = Integer.parseInt((String)cbN1.getSelectedItem());
			}
			repaint();
		}
	};
	cbS.addItemListener(comboListener);
	cbN0.addItemListener(comboListener);
	cbN1.addItemListener(comboListener);
}
/**
 * endOrder 0 asks first and returns unless answered Yes; 1 only reports the limit; 2, or 0 answered
 * Yes, goes on to scoring.
 */
public void endP(int endOrder) {  //	endOrder＝0:判定時　 1:クリック数が異常　2:終了指示
	String	msg;  //	コメント文
	if(endOrder==0) {
		int	yn= JOptionPane.showConfirmDialog(
			pf,"間違いの数が "+nErr+" こになりました。\n\n"+"これでおわりますか?",
			"おしらせ(しつもん)",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.INFORMATION_MESSAGE
			);
		// No, or closing the dialog, keeps the game going.
		if(yn!=JOptionPane.YES_OPTION) {   //	押されたのがNO
			return;
		}
	}else if(endOrder==1) {
		JOptionPane.showMessageDialog(
		pf,"間違いの数は "+nErr+" こまでです。","おしらせ",
			JOptionPane.PLAIN_MESSAGE);
		return;
	}
	// With endFlag set to 1, run stops advancing ctime and both panels draw the altered shapes
	// thick while the dialog is shown.
	startFlag = 0;
	endFlag = 1;   //	paintでの表示の分岐に使う

	// recA counts the altered shapes that the player also selected.
	int recA=0;
	for(int ix=0;ix<nElem;ix++) {
	if(chkA[ix] == 1 && chkB[ix] == 1) recA++; }
	msg = " 　すべて正解（せいかい）です！:１００点";
	// The multiplication comes before the integer division. For example, recA 2 and nErr 3 give
	// 200/3, which is 66 points.
	if(recA < nErr)
		msg= " 　残念（ざんねん）でした！："+100*recA/nErr+"点";
		JOptionPane.showMessageDialog(pf,
		"左右の図で太線（ふとせん）のところです"
		+"\n\n"+msg,
		"おわり：　間違い（まちがい）個所は…",
		JOptionPane.PLAIN_MESSAGE);
	btnS.setEnabled(true);
	cbN0.setEnabled(true);
	cbN1.setEnabled(true);
	rbMnr.setEnabled(true);
	rbMlr.setEnabled(true);
	rbMul.setEnabled(true);
	// endFlag 2 ends the run loop and blanks both panels, since neither panel paint then calls
	// paintShape.
	endFlag = 2;
	ctime = 0;  // カウンタ初期化
	labT.setText("　0.0 秒(びょう)");
}
public void paint(Graphics g) {
	super.paint(g);
	// Because run repaints every 100 ms, the found-count label stays current.
	labN2.setText(""+nChk);
}
/**
 * figure 0 draws dd for the left panel; 1 draws ddB with the mirror for the right panel, where
 * blinkOn 1 enables blinking.
 */
public void paintShape(Graphics g,int blinkOn,int figure) {
	Graphics2D	g2 = (Graphics2D)g;
	//	まず、グリッドを描く
	if(rb0.isSelected() ||  nElem <= 0) {   //	"グリッドなし"が選択されているか、要素数０の時
	}else {
		g.setColor(Color.LIGHT_GRAY);  //	グレーな色
		int nDiv = 5;    //	初期値
		if(rb2.isSelected()) nDiv = 10;
		// Lines sit at w*ix/nDiv. For w=400 and nDiv=5 that gives 0, 80, 160, 240 and 320, so the
		// far edge gets no line.
		for(int ix=0;ix<nDiv;ix++) {
			g.drawLine(w*ix/nDiv, 0, w*ix/nDiv, h);
		}
		for(int iy=0;iy<nDiv;iy++) {
			g.drawLine(0, h*iy/nDiv, w, h*iy/nDiv);
		}
	}
	// The grid is drawn before this transform, so it is never mirrored. Left-right maps x to w-x,
	// so x=30 at w=400 lands at 370; mouseP applies the same inverse.
	if(figure==1) {	//	ミラー変換
		AffineTransform	at = null;
		if(rbMlr.isSelected())
			at = new AffineTransform(-1.0,0.0,0.0,1.0, w*1.0,0.0);
		else if(rbMul.isSelected())
			at = new AffineTransform(1.0,0.0,0.0,-1.0, 0.0,h*1.0);
		else
			at = new AffineTransform();
		g2.transform(at);
	}
	for(int ix=0;ix<nElem;ix++) {

		// Stroke and font are reset for each element, so the thick settings of one altered shape
		// do not carry over to the next.
		g2.setStroke(new BasicStroke(lineWidth));
		g2.setFont(new Font(Font.MONOSPACED,Font.PLAIN,25));
		if(endFlag ==1 && chkA[ix]==1) {	//	結果表示では間違い個所を太く描く
			g2.setStroke(new BasicStroke(lineWidth*2));
			g2.setFont(new Font(Font.MONOSPACED,Font.PLAIN,40));
		}
		int kind,col,x1,y1,x2,y2;
		if(figure==0) {	//	正しい図のとき
			kind = dd[ix][0]; col=dd[ix][1];
			x1 = dd[ix][2]; y1 = dd[ix][3]; x2=dd[ix][4]; y2=dd[ix][5];
		}else {			//	間違いのある図のとき
			// Selected shapes are skipped on ticks where blink is 1, which makes them blink with a
			// period of about 200 ms.
			if(blinkOn==1 && blink==1 && chkB[ix]==1) continue;  //	もうクリックされていたら、点滅させる
			kind = ddB[ix][0]; col=ddB[ix][1];
			x1 = ddB[ix][2]; y1 = ddB[ix][3]; x2=ddB[ix][4]; y2=ddB[ix][5];
		}
		g2.setColor(c[col]);

		switch(kind) {
		case 0:  //	直線
			g2.drawLine(x1,y1, x2,y2);
			break;
		case 1:  //	円
			// The radius is the distance from the centre to the rim point. For example, (100,100)
			// and (130,140) give 50.
			int r = (int)Math.sqrt((x1-x2)*(x1-x2)*1.0+(y1-y2)*(y1-y2));
			g2.drawOval(x1-r,y1-r,2*r,2*r);  // 真ん中が(x1,y1)
			break;
		case 2:  //	長方形
			g2.drawRect(Math.min(x1,x2),Math.min(y1,y2), Math.abs(x2-x1),Math.abs(y2-y1));
			break;
		case 3:  //	三角形
			// The apex is the midpoint of the base plus 4/5 of the base vector turned a quarter
			// turn. A base from (0,0) to (100,0) gives an apex at (50,-80).
			int	x3=(x1+x2)/2+(y2-y1)*4/5;
			int	y3=(y1+y2)/2-(x2-x1)*4/5;
			g2.drawLine(x1,y1,x2,y2);
			g2.drawLine(x2,y2,x3,y3);
			g2.drawLine(x3,y3,x1,y1);
			break;
		case 4:  //	数文字
			// x2 and y2 act as offset and length here, and (x1,y1) is the baseline origin.
			g.drawString(strABC.substring(x2,x2+y2),x1,y1);
			break;
		}
	}
}
public void run() { // 表示を描き直すためのスレッド
	// ctime counts tenths of a second, so 37 is shown as 3.7 seconds.
	ctime = 0;
	blink = 0;
	do {
		try { th.sleep(100);  // 1/10秒
			}catch(InterruptedException e){
		}
		// The counter advances only during play, so the shown time freezes when the result dialog
		// opens.
		if(endFlag==0) ctime++;
		labT.setText("　"+ctime/10.0+" 秒(びょう)");
		repaint();
		blink = 1 -blink;
	} while(endFlag != 2);
}
public void startP() {	//	スタートした時の前処理
	nChk=0;
	// All NMAX entries are cleared, so marks from a previous, larger game cannot linger.
	for(int ix=0;ix<NMAX;ix++) {  // 初期化
		chkA[ix] = 0;
	}
	for(int ix=0;ix<NMAX;ix++) {  // 初期化
		chkB[ix] = 0;
	}
	rand.setSeed(new Date().getTime());  //	Dateでsrand()のようなこと
	p2b.getGraphics()
				.setFont(new Font(Font.MONOSPACED,Font.PLAIN,25));
System.out.println("+++ startP +++");
	for(int ix=0;ix<nElem;ix++) {  // 乱数の発生
		int	kind,colX;
		if(kShape==5)  kind = rand.nextInt(4);		//	4種の形状「線/円/矩形/三角」
		else if(kShape==6)  kind = rand.nextInt(5);	//	5種の形状「線/円/矩形/三角/文字列」
		else  kind = kShape;  //	指示のあった形状

		colX = rand.nextInt(c.length);  // 乱数の発生
		// Each coordinate lies in [dx, w-dx-1]. Random.nextInt throws unless w and h exceed 20.
		int	x1=rand.nextInt(w-2*dx)+dx;
		int	y1=rand.nextInt(h-2*dy)+dy;
		int	x2=rand.nextInt(w-2*dx)+dx;
		int	y2=rand.nextInt(h-2*dy)+dy;
		dd[ix][0] = kind;
		dd[ix][1] = colX;
		dd[ix][2] = x1; dd[ix][3] = y1; dd[ix][4] = x2; dd[ix][5] = y2;
		// The rim point moves to the midpoint, which halves the radius. For example, (100,100) and
		// (200,160) give (150,130) and a radius of about 58.
		if(kind==1) {	//	円の場合
			dd[ix][4] = (x1+x2)/2;
			dd[ix][5] = (y1+y2)/2;
		}
		// The rectangle is normalised so that (x1,y1) is its top-left corner and (x2,y2) its
		// bottom-right corner.
		if(kind==2) {	//	位置の調整　(x1,y1)は左上にする
			dd[ix][2] = Math.min(x1,x2);
			dd[ix][3] = Math.min(y1,y2);
			dd[ix][4] = Math.max(x1,x2);
			dd[ix][5] = Math.max(y1,y2);
		}
		if(kind==4) {	//	文字列の場合
			dd[ix][4]= rand.nextInt(36);  //	0-35
			dd[ix][5] = rand.nextInt(5)+1;   //	開始位置と文字数の指定
			// The baseline is pushed down by one ascent when it sits too close to the top, so the
			// glyphs stay inside the panel.
			if(dd[ix][3] < strH) dd[ix][3] += strH;  //	上下をチェック
			String	str = strABC.substring(dd[ix][4], dd[ix][4]+dd[ix][5]);
			// Text that would cross the right edge is moved left by twice its width.
			if(dd[ix][2]+fm.stringWidth(str) >=w)
				dd[ix][2] -= fm.stringWidth(str)*2;
		}
	}  // end of for(ix
	for(int ix=0;ix<nElem;ix++)  //	ddBへコピー
		for(int j=0;j<6;j++)
			ddB[ix][j] = dd[ix][j];
	// Rejection sampling on chkA picks nErr distinct indices, which requires nErr to be no more
	// than nElem. The offered choices of at most 5 and at least 10 keep that true.
	for(int ix=0;ix<nErr;ix++) { // エラーオブジェクトの指定
		int ixErr = 0;
		do {
			ixErr = rand.nextInt(nElem);
		}while(chkA[ixErr]==1);		//	存在する値１を避ける
		int	r = rand.nextInt(4);
		switch(r) {  //	間違いの種類を選ぶ
		case 0:	//	種類変更（線<->円）/（線<->文字列）
			if(kShape==5) {  //	４択
				// The kind cycles line, circle, rectangle, triangle and back to line.
				ddB[ixErr][0] = (dd[ixErr][0]+1)%4;
			}else if(kShape==6) {	//	５択
				ddB[ixErr][0] = (dd[ixErr][0]+1)%5;
				// A shape that becomes text gets a new offset and length, because x2 and y2 now
				// carry those meanings.
				if(ddB[ixErr][0]==4) {	//	文字列に変化するとき
					ddB[ixErr][4]= rand.nextInt(36);  //	0-35
					ddB[ixErr][5] = rand.nextInt(5)+1;   //	開始位置と文字数の指定
					if(ddB[ixErr][3] < strH) ddB[ixErr][3] += strH;  //	上下をチェック
					String	str = strABC.substring(ddB[ixErr][4], ddB[ixErr][4]+ddB[ixErr][5]);
					if(ddB[ixErr][2]+fm.stringWidth(str) >=w)
						ddB[ixErr][2] -= fm.stringWidth(str)*2;
				}
			}else  ddB[ixErr][3] = dd[ixErr][3]+h/10;  //	y方向を下げる y1
			break;
		case 1:	//	色変更
			// Adding 2 mod 6 always yields a different colour; for example, 5 becomes 1.
			ddB[ixErr][1] = (dd[ixErr][1]+2)%c.length;  //	２つ飛びにする
			break;
		case 2:	//	移動
			// Moves x1 right by a tenth of the width. For a circle this moves the centre; for a
			// rectangle it moves only the left edge.
			ddB[ixErr][2] = dd[ixErr][2] + w/10 ;
			break;
		case 3:		//	y1とy2を入れ替える
			if(dd[ixErr][0]==4) {   //	数文字の長さをtweakする
				ddB[ixErr][5]++;
				break;
			}
			int y1=dd[ixErr][3];
			int y2=dd[ixErr][5];
			// Swapping alone changes nothing when y1 equals y2, for a rectangle (drawn from the
			// smaller y) or for a vertical line, so these and a gap under h/5 are first widened by
			// h/20 to make the change visible.
			if(Math.abs(y1-y2) < h/5 || dd[ixErr][0]==2 || (dd[ixErr][0]==0 && dd[ixErr][2]==dd[ixErr][4])){  // 差が小さい場合の処理
				if(y1<=y2) y2+= h/20;
				else y2-= h/20;
			}
			ddB[ixErr][3] = y2;
			ddB[ixErr][5] = y1;
			break;
		}
		// Marking the entry here also keeps later passes of the rejection loop from picking it
		// again.
		chkA[ixErr] = 1;
		System.out.println("set err ix="+ixErr+"  kind="+dd[ixErr][0]+"  r="+r);
	}

	repaint();
	btnS.setEnabled(false);
	cbN0.setEnabled(false);
	cbN1.setEnabled(false);

	rbMnr.setEnabled(false);
	rbMlr.setEnabled(false);
	rbMul.setEnabled(false);
	// startFlag is set last, so clicks on JPanelB are accepted only once the arrays are complete.
	startFlag = 1;
	endFlag = 0;
}
//--------------------------------------------------------------------------------
class JPanelA extends JPanel {
public JPanelA() {
}
public void paint(Graphics g) {
	super.paint(g);
	// Panel size is stored in the shared fields w and h, which startP and mouseP use for placement
	// and mirroring.
	w=getWidth();
	h=getHeight();

	if(endFlag==0) paintShape(g,0,0);
	// For figure 0 the blink argument has no effect, so the result view draws every shape, with
	// the altered ones thick.
	if(endFlag==1) paintShape(g,1,0);
}   /* end of Paint */
}   /* end of JPanelA */
//--------------------------------------------------------------------------------
class JPanelB extends JPanel {
public JPanelB() {
	addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		if(startFlag==1)
			mouseP(e);
		}
	});
}
/**
 * Returns the distance from (xT,yT) to a segment by projecting onto its unit direction. For
 * (0,0)-(10,0): the point (5,3) gives 3, (-4,3) gives 5 to the first end and (14,3) gives 5 to the
 * far end.
 */
public double calcDist(int xT,int yT,int x1,int y1,int x2,int y2) {
	double dist = 0;
	double length = Math.sqrt( (x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
	// 5*w equals mouseP's starting minimum, and mouseP needs a strictly smaller value, so a
	// zero-length segment never wins by itself.
	if(length==0) return 5*w;			//	特異点の処理
	// These locals shadow the margin fields dx and dy.
	double dx=(x2-x1)/length;	//	線分の単位方向ベクトル
	double dy=(y2-y1)/length;

	double dist1= Math.sqrt( (xT-x1)*(xT-x1)+(yT-y1)*(yT-y1));		//	端点の処理
	if(dist1==0) return 0;
	double sp = (xT-x1)*dx+(yT-y1)*dy;    //	内積の値
	if(sp >= 0 && sp <=length) {
		// The perpendicular distance comes from Pythagoras: hypotenuse dist1 and projection sp.
		dist = Math.sqrt( Math.max(0, dist1*dist1 - sp*sp) );  // rounding can make it slightly negative
	}else if(sp < 0) {
		dist = dist1;
	}else {
		dist = Math.sqrt( (xT-x2)*(xT-x2)+(yT-y2)*(yT-y2));
	}
	return dist;
}
public void mouseP(MouseEvent me) {
	int xT = me.getX(); int yT = me.getY();
	// Undoes the mirror so that the click is compared with the unmirrored ddB coordinates.
	if(rbMlr.isSelected())	//	ミラー変換の逆をやる
		xT = w-xT;
	if(rbMul.isSelected())
		yT = h-yT;
	double distMin= 5*w;
	double	dist= 0;
	int		ixSel = -1;
	// Picks the shape whose outline lies nearest to the click, with no distance cap.
	for(int ix=0;ix<nElem;ix++) {
		int kindY = ddB[ix][0];
		int x1y = ddB[ix][2]; int y1y = ddB[ix][3];
		int x2y = ddB[ix][4]; int y2y = ddB[ix][5];

		dist = 5*w;
		switch(kindY) {   //	図形の種類ごとの距離
		case 0: //	直線(点と直線の距離)
			dist = calcDist(xT,yT,x1y,y1y,x2y,y2y);
			break;
		case 1:	//	円（点と円の距離）
			double	rr = Math.sqrt((x1y-x2y)*(x1y-x2y)*1.0+(y1y-y2y)*(y1y-y2y));
			dist = Math.sqrt((xT-x1y)*(xT-x1y)*1.0+(yT-y1y)*(yT-y1y));
			// The distance to a ring is how far the click lies from the centre minus the radius.
			dist = Math.abs(dist-rr);  //	半径
			break;
		case 2:	//	長方形	(by calcDist)
			dist = calcDist(xT,yT,x1y,y1y,x1y,y2y);
			double dist2 = calcDist(xT,yT,x1y,y2y,x2y,y2y);
			double dist3 = calcDist(xT,yT,x2y,y2y,x2y,y1y);
			double dist4 = calcDist(xT,yT,x2y,y1y,x1y,y1y);
			dist = Math.min(Math.min(dist,dist2),Math.min(dist3,dist4));
			break;
		case 3: //	三角形　(by calcDist)
			// Uses the same apex formula as paintShape, so the hit test matches the drawn
			// triangle.
			int	x3=(x1y+x2y)/2+(y2y-y1y)*4/5;
			int	y3=(y1y+y2y)/2-(x2y-x1y)*4/5;
			dist = calcDist(xT,yT,x1y,y1y,x2y,y2y);
			dist2 = calcDist(xT,yT,x2y,y2y,x3,y3);
			dist3 = calcDist(xT,yT,x3,y3,x1y,y1y);
			dist = Math.min(Math.min(dist,dist2),dist3);
			break;
		case 4: //	数文字
			String	str = strABC.substring(x2y,x2y+y2y);
			// The text box runs from one ascent above the baseline down to the baseline, with its
			// width measured by fm at the 25-point size.
			y1y -= strH;  //	フォントは左下が起点位置のため、矩形に変換するとこうなる
			p2b.getGraphics()
				.setFont(new Font(Font.MONOSPACED,Font.PLAIN,25));
			x2y = x1y + fm.stringWidth(str);  //	再利用
			y2y = y1y + strH;
			dist = calcDist(xT,yT,x1y,y1y,x1y,y2y);
			dist2 = calcDist(xT,yT,x1y,y2y,x2y,y2y);
			dist3 = calcDist(xT,yT,x2y,y2y,x2y,y1y);
			dist4 = calcDist(xT,yT,x2y,y1y,x1y,y1y);
			dist = Math.min(Math.min(dist,dist2),Math.min(dist3,dist4));
			break;
		}   //	switch(kind)
		if(dist<distMin) {
			distMin = dist;
			ixSel = ix;
		}
	}	//	for loop
	if(ixSel <0) return;

	// At the limit, clicking an unselected shape only reports the limit, while clicking a selected
	// shape still deselects it.
	if(nChk==nErr && chkB[ixSel]==0 ) {	//	選択数が間違いの数に達しているとき
		endP(1);  //	選択数の上限を知らせる
		return;
	}else {   //	点滅表示の動作を反転させる
		chkB[ixSel] = 1- chkB[ixSel];
		if(chkB[ixSel]==1)  nChk++;
		else					nChk--;
	}
	repaint();
	// Reaching nErr selections asks whether to finish; answering No keeps the selections.
	if(nChk==nErr) {
		endP(0);
	}
}
public void paint(Graphics g) {
	super.paint(g);
	w=getWidth();
	h=getHeight();
	g.setFont(new Font(Font.MONOSPACED,Font.PLAIN,25));
	// fm and strH are assigned only here, yet startP and mouseP rely on them.
	fm = getFontMetrics(g.getFont());  //	文字高さの取得
	strH = fm.getAscent();
	if(endFlag!=2)	paintShape(g,1,1);
}   /* end of Paint */
}   /* end of JPanelB */
//--------------------------------------------------------------------------------

}   /* end of class */
