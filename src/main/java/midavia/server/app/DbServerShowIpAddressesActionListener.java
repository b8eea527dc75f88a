/*
 * Action listener that hands every action event, unchanged, to showIpAddresses on the DbServer
 * passed to its constructor; it keeps no other state.
 */
package midavia.server.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbServerShowIpAddressesActionListener implements ActionListener {
    final DbServer server;
    
    DbServerShowIpAddressesActionListener(DbServer server) {
        this.server = server;
    }
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        server.showIpAddresses(actionEvent);
    }
}
