package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerKeyboardHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerKeyboardHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        server.onDatabaseListKey(keyEvent);
    }
}
