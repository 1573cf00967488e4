/*
 * Starts the game: construction shows a GameCanvas and runs it on its own thread, and pausing
 * forwards to the canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class c1943 extends MIDlet {
    
    GameCanvas canvas;
    
    public c1943() {
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        (new Thread(canvas)).start();
        
    }
    
    public void startApp() {
        
    }
    
    public void pauseApp() {
        canvas.hideNotify();
        
    }
    
    public void destroyApp(boolean unconditional) {            }
    
}
