/*
 * Chat message base type that converts its fields to and from key-value text separated by "\r;\n".
 * parse reads the type and direction keys to pick a subclass via parseText or parsePicture, then
 * fills the shared fields one key at a time and attaches the source entry. writeToStore does the
 * reverse, writing every shared key and then the keys for that type and direction. ensureStore
 * creates the backing entry on first use. Access to the entry is synchronized on the message
 * itself.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ParamBuilder;
import com.jalreren.s40.util.Utils;

/**
 * Base class of chat messages. A message is stored as the label of a
 * CodeEntry, written as key-value pairs.
 */
public abstract class Message {

	/**
	 * 0 for a text message and 1 for a picture message; parse and writeToStore switch on this
	 * value.
	 */
	private int type;

	/**
	 * Only 0 and 1 are handled by the parsers; for pictures, 0 builds a ComposedMessage and 1 an
	 * OutgoingPictureMessage.
	 */
	private int direction;

	/**
	 * Whether this message has been read
	 */
	private boolean read;

	private String phoneNumber;

	private String token;

    private long sequence;

	private int status;

	private boolean complete = false;

	private int flags;

	private long timeSent;

	private String groupId;

	private float latitude = 0; // N, S

	private float longitude = 0; // W, E

	private int groupType = 0;

	private boolean silent = false;

	private boolean self = false;

	public boolean dirty = false;

	/**
	 * Backing entry; stays null until parse attaches one or ensureStore creates one, and
	 * writeToStore does nothing while it is null.
	 */
	private CodeEntry store = null;

	protected Message(int type) {
		this.type = type;
	}

	/**
	 * Builds a message from the label of the given entry
	 */
	protected static Message parse(CodeEntry entry) {
		Message message = null;

		if (entry != null) {
			KeyValueStore parser = new KeyValueStore(entry.getLabel(),
					"\r;\n");

			// Starting at -1 means a missing or unparseable type or direction falls through every
			// case, so parse returns null instead of a half-built message.
			int type = -1;
			int direction = -1;

			try {
				type = Integer.parseInt(parser.getValue("type"));

				direction = Integer.parseInt(parser.getValue("direction"));

			} catch (Exception e) {
				Logger.describeError(e, "Message", "parseMessage");
			}

			switch (type) {
			case 0:
				message = parseText(parser, direction);
				break;

			case 1:
				message = parsePicture(parser, direction);
				break;

			default:
				break;
			}

			// Shared fields are filled only when a subclass was built; an unknown type or an empty
			// text yields null.
			if (message != null) {
				message.setPhoneNumber(parser.getValue("phone_number"));
				message.setToken(parser.getValue("token"));

				try {
					int status = Integer.parseInt(parser.getValue("status"));

					/*
					 * Normalize status before processing
					 */
					switch (status) {
					// Stored status 1 is read back as 0 and 5 as 7; any other value, such as 3, is
					// kept unchanged.
					case 1: {
						status = 0;
						break;
					}

					case 5: {
						status = 7;
						break;
					}

					default:
						break;
					}

					message.setStatus(status);
				} catch (Exception e) {
					Logger.describeError(e, "Message",
							"parseMessage - status");
				}

				// Each field is parsed in its own try block, so one bad or missing value leaves
				// only that field at its default and the rest still load.
				try {
					message.setTimeSent(Long.parseLong(parser
							.getValue("time_sent")));
				} catch (Exception e) {
					Logger.describeError(e, "Message",
							"parseMessage - time sent");
				}

                try {
                    message.setSequence(Long.parseLong(parser.getValue("sequence")));
                } catch (Exception e) {
                    Logger.describeError(e, "Message", "parseMessage sequence");
                }

                try {
					message.setRead(Integer.parseInt(parser.getValue("read")) > 0);
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage read");
				}

				try {
					message.setLongitude(Float.parseFloat(parser
							.getValue("longitude")));
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage longitude");
				}

				try {
					message.setLatitude(Float.parseFloat(parser
							.getValue("latitude")));
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage latitude");
				}

				// writeToStore leaves out flags when they are zero, so a missing key here simply
				// keeps the default 0.
				if (null != parser.getValue("flags")) {
					try {
						message.setFlags(Integer.parseInt(parser
								.getValue("flags")));
					} catch (Exception e) {
						Logger.describeError(e, "Message", "parseMessage flags");
					}
				}

				// The capitalised keys Silent and Self must match the keys writeToStore uses.
				try {
					message.setSilent(Utils.parseBoolean(parser
							.getValue("Silent")));
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage silent");
				}
                try {
					message.setSelf(Utils.parseBoolean(parser
							.getValue("Self")));
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage self");
				}

				try {
					message.setGroupType(Integer.parseInt(parser
							.getValue("group_type")));
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage group_type");
				}

				// writeToStore saves getGroupKey() under group_id, so a message saved without a
				// group id reloads with its phone number as the group id.
				try {
					String group = parser.getValue("group_id");
					if (group != null) {
						message.setGroupId(group);
					}
				} catch (Exception e) {
					Logger.describeError(e, "Message", "parseMessage group_id");
				}
				
				// Attaching the source entry means a later writeToStore rewrites that same entry
				// rather than creating a new one.
				message.store = entry;
			}
		}

		// Logged even when the entry was null or unparseable and the result is null.
		Logger.log("INFO", "parseMessage(): msg parsed");
		return message;
	}

	/**
	 * Builds a TextMessage for direction 0 or 1 only. A missing or empty text value returns null,
	 * so parse drops the record.
	 */
	protected static Message parseText(KeyValueStore parser, int direction) {
		Message result = null;

		if (parser != null) {
			switch (direction) {
			case 0:
			case 1: {
				TextMessage text = new TextMessage();
				text.setDirection(direction);

				String content = parser.getValue("text");

				if (content != null && content.length() > 0) {
					text.setText(content);
					result = text;
				}
				break;
			}

			default:
				break;
			}
		}

		return result;
	}

	/**
	 * Direction 0 builds a ComposedMessage from the bucket_name and download_id keys and enables
	 * it when availability is above 0. Direction 1 builds an OutgoingPictureMessage with its
	 * object id and uploaded size. Both then receive the image and thumbnail URLs. Any other
	 * direction returns null.
	 */
	private static Message parsePicture(KeyValueStore parser, int direction) {
		Message message = null;

		if (parser != null) {
			PictureMessage picture = null;

			switch (direction) {
			case 0: {
				ComposedMessage composed = new ComposedMessage(
						parser.getValue("bucket_name"),
						parser.getValue("download_id"));

				try {
					int availability = Integer.parseInt(parser
							.getValue("availability"));
					// An availability of 1 enables the message, and 0 or a negative value leaves
					// it disabled.
					composed.setEnabled(availability > 0);
				} catch (Exception e) {
					Logger.describeError(e, "Message",
							"parsePictureMessage incoming case");
				}

				picture = composed;
				break;
			}

			case 1: {
				Logger.log("INFO", "parsePictureMessage(): case outgoing");
				OutgoingPictureMessage outgoing = new OutgoingPictureMessage();

				try {
					long objectId = Long.parseLong(parser.getValue("object_id"));
					outgoing.setObjectId(objectId);
				} catch (Exception e) {
					Logger.describeError(e, "Message",
							"parsePictureMessage outgoing case");
				}

				try {
					int uploadedSize = Integer.parseInt(parser
							.getValue("uploaded_size"));
					outgoing.setUploadedSize(uploadedSize);
				} catch (Exception e) {
					Logger.describeError(e, "Message",
							"parsePictureMessage parse error on uploaded picture size");
				}

				picture = outgoing;
				break;
			}

			default:
				break;
			}

			if (picture != null) {
				picture.setImageUrl(parser.getValue("image_url"));
				picture.setThumbnailUrl(parser.getValue("thumbnail_url"));
				message = picture;
			}
		}

		return message;
	}

	protected final CodeEntry getStore() {
		synchronized (this) {
			return store;
		}
	}

	/**
	 * Creates the backing entry on first call, then refreshes its label from the current fields,
	 * so the returned entry always reflects the latest state.
	 */
	protected final CodeEntry ensureStore(int msgCode) {
		synchronized (this) {
			if (store == null) {
				store = new CodeEntry(1, 1);
			}

			writeToStore();
			return store;
		}
	}

	/**
	 * Rebuilds the whole label from scratch each time. Its keys mirror the ones parse reads, so a
	 * saved message can be parsed back into the same subclass.
	 */
	protected final void writeToStore() {
		synchronized (this) {
			if (store != null) {
				// The mode is forced to 1 before writing, whatever it held before.
				if (store.getMode() != 1) {
					store.setMode(1);
				}

				ParamBuilder builder = new ParamBuilder("\r;\n");

				builder.add("type", String.valueOf(type));
				builder.add("direction", String.valueOf(direction));
				builder.add("phone_number", phoneNumber);
				builder.add("token", token);
				builder.add("status", String.valueOf(status));
				builder.add("time_sent", String.valueOf(timeSent));
                builder.add("sequence", String.valueOf(sequence));

				builder.add("read", isRead() ? "1" : "0");
				builder.add("longitude", String.valueOf(longitude));
				builder.add("latitude", String.valueOf(latitude));

				// Omitted when zero; parse keeps the default 0 for a missing key, so the value
				// survives a round trip.
				if (flags != 0) {
					builder.add("flags", String.valueOf(flags));
				}

				builder.add("Silent", String.valueOf(silent));
				builder.add("Self", String.valueOf(self));

				builder.add("group_type", String.valueOf(groupType));

				builder.add("group_id", String.valueOf(getGroupKey()));

				// The casts sit in try blocks: if the object's class does not match its type or
				// direction, the remaining keys for that branch are skipped and the shared keys
				// are still saved.
				switch (type) {
				case 0:
					try {
						builder.add("text", ((TextMessage) this).getText());
					} catch (Exception e) {
					}
					break;

				case 1:
					try {
						builder.add("image_url",
								((PictureMessage) this).getImageUrl());
						builder.add("thumbnail_url",
								((PictureMessage) this).getThumbnailUrl());

						switch (direction) {
						// Title and body are written under bucket_name and download_id, the two
						// values parsePicture passes to the ComposedMessage constructor.
						case 0: {
							builder.add("bucket_name",
									((ComposedMessage) this).getTitle());
							builder.add("download_id",
									((ComposedMessage) this).getBody());
							builder.add("availability", String
									.valueOf(((ComposedMessage) this).getEnabled() ? 1
											: 0));
							break;
						}

						case 1: {
							builder.add("object_id", String
									.valueOf(((OutgoingPictureMessage) this)
											.getObjectId()));
							builder.add("uploaded_size", String
									.valueOf(((OutgoingPictureMessage) this)
											.getUploadedSize()));
							break;
						}

						default:
							break;
						}
					} catch (Exception e) {
					}

					break;

				default:
					break;
				}

				// Replaces the entry's previous label completely.
				store.setLabel(builder.getText());
			}
		}
	}

	public final int getDirection() {
		return direction;
	}

	protected final void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Sets the flags for this message
	 */
	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Sets this message's time when it was sent
	 */
	public final void setTimeSent(long timeSent) {
		this.timeSent = timeSent;
	}

	/**
	 * Returns this message's time when it was sent
	 */
	public final long getTimeSent() {
		return timeSent;
	}

    /**
	 * Returns the sequence number for this message
	 */
	public final long getSequence() {
		return sequence;
	}

    /**
	 * Sets the sequence number for this message
	 */
	public final void setSequence(long value) {
		sequence = value;
	}

	/**
	 * Sets the latitude information (N, S) for this message
	 */
	public final void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the latitude information (N, S) for this message
	 */
	public final float getLatitude() {
		return latitude;
	}

	/**
	 * Sets the longitude information (W, E) for this message
	 */
	public final void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the longitude information (W, E) for this message
	 */
	public final float getLongitude() {
		return longitude;
	}

	/**
	 * Is this message marked as complete or not
	 */
	public final boolean isComplete() {
		return complete;
	}

	/**
	 * Marks this message as complete
	 */
	public final void markComplete(boolean complete) {
		this.complete = true;
	}

	/**
	 * Sets the message contact's type
	 */
	public final void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * Returns the message contact's type.
	 */
	public final int getGroupType() {
		return groupType;
	}

	/**
	 * Determines whether this message is a silent one
	 */
	public final boolean isSilent() {
		return silent;
	}

	/**
	 * Marks this message as silent
	 */
	public final void setSilent(boolean silent) {
		this.silent = silent;
	}

	/**
	 * Set message self
	 */
	public final void setSelf(boolean self) {
		this.self = self;
	}

	/**
	 * Retrieves peer/group identifier used for this message
	 */
	public final String getGroupKey() {
		// Falls back to the phone number when the group id is null or empty; for example, a group
		// id of "" with a phone number of "123" gives "123".
		return (groupId == null || groupId.length() == 0 ? phoneNumber : groupId);
	}

	/**
	 * Returns the phone number of the other peer for this message
	 */
	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Returns the group id
	 */
	public final String getGroupId() {
		return groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Sets the reference token
	 */
	public final void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns the reference token
	 */
	public final String getToken() {
		return token;
	}

	/**
	 * Retrieves this message's read status
	 */
	public final boolean isRead() {
		return read;
	}

	/**
	 * Sets the read status for this message
	 */
	public final void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Returns the message status
	 */
	public final int getStatus() {
		return status;
	}

	protected final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the message integral (type) identifier
	 */
	public final int getType() {
		return type;
	}
}
