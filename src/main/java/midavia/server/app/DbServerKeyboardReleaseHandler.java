package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerKeyboardReleaseHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerKeyboardReleaseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(KeyEvent keyEvent) {
        server.onTableListKey(keyEvent);
    }
}
