package midavia.server.app;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DbServerKeyReleaseHandler extends KeyAdapter {
    final DbServer server;
    
    DbServerKeyReleaseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
        server.onEditorKey(keyEvent);
    }
}
