package unnamed;

/**
 * Represents a single email message with associated metadata.
 */
public final class Message2
{
    public int index;
    public int messageId;
    public long timestamp;
    public String date;
    public String subject;
    public String sender;
    public String recipient;
    public boolean read;
    public boolean starred;
    public boolean flagged;
    public boolean archived;
    public boolean deleted;
    public int flags;
    public String body;
    public String[] labels;
    public int[] attachmentSizes;

    public Message2(int messageId, long timestamp, String date, String subject, String sender,
                    String recipient, boolean read, boolean starred, boolean conversation,
                    boolean draft, boolean deleted, int flags, int uid, int threadId,
                    String body, String headers, String[] labels, int[] attachmentSizes)
    {
        // Index always starts at zero.
        this.index = 0;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.date = date;
        this.subject = subject;
        this.sender = sender;
        this.recipient = recipient;
        this.read = read;
        this.starred = starred;
        this.flagged = conversation;
        this.archived = false;
        this.deleted = deleted;
        this.flags = flags;
        this.body = body;
        // Both arrays are stored by reference, so later changes through the caller's array show up
        // here too.
        this.labels = labels;
        this.attachmentSizes = attachmentSizes;

        // Null text fields get placeholder strings, so right after construction date, subject,
        // sender, recipient and body are never null; labels and attachmentSizes get no such
        // default and may still be null.
        if (this.date == null) {
            this.date = "(unknown date)";
        }
        if (this.subject == null) {
            this.subject = "(empty subject)";
        }
        if (this.sender == null) {
            this.sender = "(unknown sender)";
        }
        if (this.recipient == null) {
            this.recipient = "(unknown recipient)";
        }
        if (this.body == null) {
            this.body = "(empty body)";
        }
    }
}
