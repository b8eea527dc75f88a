/*
 * Mouse listener that passes each click event unchanged to showAboutInfo on the DbServer given at
 * construction; other mouse events are ignored.
 */
package midavia.server.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DbServerAboutMouseHandler extends MouseAdapter {
    final DbServer server;
    
    DbServerAboutMouseHandler(DbServer server) {
        super();
        this.server = server;
    }
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        server.showAboutInfo(mouseEvent);
    }
}
