/*
 * Key listener that forwards each key release to onDatabaseListKey on its DbServer; key presses
 * and typed keys do nothing here.
 */
package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerDatabaseListKeyHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerDatabaseListKeyHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        server.onDatabaseListKey(keyEvent);
    }
}
