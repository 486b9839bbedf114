/*
 * Decodes a channel message from a BinaryReader field by field and serializes it back to a
 * DataOutput. parseBase reads the base fields, then wakeup, deadline, channel info, channel path,
 * sender app, timestamp, optional publisher, receipt id and four routing strings, and writeTo
 * emits the same fields in that order. The display fields are read only for newer protocol
 * versions but are always written.
 */
package app;

import com.jalreren.s40.util.Utils;

import java.io.DataOutput;
import java.io.IOException;

final public class ChannelMessage extends BaseMessage implements Stanza, Addressed {

	private boolean wakeup;

	private long sendAtLatest;

	private ChannelInfo channelInfo;
	private ResourcePath channelPath;

	private String fromApp;
	private long timestamp;
	private Jid publisher;
	private String receiptId;

	private String fromMod;
	private String toMod;
	private String toApp;
	private String resource;
	private String title = null;
	private String subtitle = null;
	private String type = null;
	private String iconUri = null;
	private boolean silent = false;

	public final ChannelInfo getChannelInfo(){
		return channelInfo;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
	
	public final Jid getPublisher() {
		return publisher;
	}
	
	public final String getFromApp() {
		return fromApp;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void parseBase(final BinaryReader reader, int[] protVersion) throws MessageFormatException, IOException {

		super.parseBase(reader, protVersion);

		wakeup = reader.expectNamed("wakeup").getBoolean();
		sendAtLatest = reader.readLongField("send_at_latest");

		channelInfo = Utils.parsePayload(reader);
		channelPath = new ResourcePath(reader.expectNamed("channel_path").getTextValue());

		fromApp = Utils.parseOptionalString("from_app", reader);
		timestamp = reader.readLongField("timestamp");

		// A missing publisher field stays null here, and JidIo.writeJid later receives that null
		// in writeTo.
		String pubId = Utils.parseOptionalString("publisher", reader); 
		if (pubId == null) {
			publisher = null;    // the publisher is optional
		} else {
			publisher = new Jid(pubId);
		}
        String rcp = reader.expectNamed("receipt_id").getStringValue();        
        // A blank receipt id is stored as null, so writeTo emits a null string rather than the
        // blank text.
        receiptId = (CommonUtil.isBlank(rcp)) ? null : rcp;
        
		fromMod = Utils.parseOptionalString("from_mod", reader);
		toMod = Utils.parseOptionalString("to_mod", reader);
		toApp = Utils.parseOptionalString("to_app", reader);
		resource = Utils.parseOptionalString("resource", reader);

		// Both version numbers must be at least 2, so [2, 2] and [3, 5] read these fields but [3,
		// 0] does not; protVersion needs at least two elements.
		if (protVersion[0] >= 2 & protVersion[1] >= 2) {
			this.title = Utils.parseOptionalString("title", reader);
			this.subtitle = Utils.parseOptionalString("subtitle", reader);
			this.type = Utils.parseOptionalString("type", reader);
			this.iconUri = Utils.parseOptionalString("icon_uri", reader);
			// The silent flag is taken as the next element by position, with no name check, so it
			// must follow icon_uri directly.
			this.silent = reader.next().getBoolean();
		}
	}

	public final void writeTo(DataOutput dos) throws IOException {
		super.writeTo(dos);
		dos.writeBoolean(wakeup);
		dos.writeLong(sendAtLatest);
		final ChannelInfo chInfo = channelInfo;
		DataOutput stream = dos;
		ChannelInfo _chInfo = chInfo;
		// A presence flag comes first: a lone false when there is no channel info, otherwise true
		// followed by the data, type and encoding strings in that order.
		if (_chInfo == null) {
			stream.writeBoolean(false);
		} else {
			stream.writeBoolean(true);
			String app = _chInfo.data;
			String mod = _chInfo.type;
			String channel = _chInfo.encoding;
			StringIo.writeNullableString(app, stream);
			StringIo.writeNullableString(mod, stream);
			StringIo.writeNullableString(channel, stream);
		}
		// A null channel path is written as a null string, so the field position in the output
		// does not shift.
		StringIo.writeNullableString(channelPath == null ? null : channelPath.toString(), dos);
		StringIo.writeNullableString(fromApp, dos);
		dos.writeLong(timestamp);
		JidIo.writeJid(dos, publisher);
		StringIo.writeNullableString(receiptId, dos);
		StringIo.writeNullableString(fromMod, dos);
		StringIo.writeNullableString(toMod, dos);
		StringIo.writeNullableString(toApp, dos);
		StringIo.writeNullableString(resource, dos);
		// These fields are written regardless of protocol version; when they were not read they
		// keep their defaults of null and false.
		StringIo.writeNullableString(title, dos);
		StringIo.writeNullableString(subtitle, dos);
		StringIo.writeNullableString(type, dos);
		StringIo.writeNullableString(iconUri, dos);
		dos.writeBoolean(silent);
	}

}
