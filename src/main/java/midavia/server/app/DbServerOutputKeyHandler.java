/*
 * Key listener that forwards each key release event to onOutputKey on its DbServer; key presses
 * and typed keys do nothing here.
 */
package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerOutputKeyHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerOutputKeyHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        server.onOutputKey(keyEvent);
    }
}
