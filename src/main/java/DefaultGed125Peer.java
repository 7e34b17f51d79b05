import com.cisco.ged125.impl.Ged125PeerImpl;

/**
 *  This is the default implementation of the Ged125Peer interface.
 */
public class DefaultGed125Peer extends Ged125PeerImpl {
}
