/*
 * Key listener that forwards each key release event to onEditorKey on its DbServer; key presses
 * and typed keys do nothing here.
 */
package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerEditorKeyHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerEditorKeyHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
        server.onEditorKey(keyEvent);
    }
}
