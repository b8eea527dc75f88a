/*
 * Key listener that forwards each key release event to onTableListKey on its DbServer; key presses
 * and typed keys do nothing here.
 */
package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerTableListKeyHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerTableListKeyHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        server.onTableListKey(keyEvent);
    }
}
