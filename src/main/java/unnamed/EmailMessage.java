package unnamed;

/**
 * Represents a single email message with associated metadata.
 */
public final class EmailMessage
{
    public int loadedChunks;
    public int messageId;
    public long timestamp;
    public String date;
    public String subject;
    public String sender;
    public String recipient;
    public boolean forwarded;
    public boolean replied;
    public boolean seen;
    public boolean selected;
    public boolean hasAttachments;
    public int size;
    public String body;
    public String[] attachmentNames;
    public int[] attachmentIds;

    public EmailMessage(int messageId, long timestamp, String date, String subject, String sender,
                    String recipient, boolean forwarded, boolean replied, boolean seen,
                    boolean containsImages, boolean hasAttachments, int size, int shown, int offset,
                    String body, String encoding, String[] attachmentNames, int[] attachmentIds)
    {
        // No body chunk is counted yet.
        this.loadedChunks = 0;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.date = date;
        this.subject = subject;
        this.sender = sender;
        this.recipient = recipient;
        this.forwarded = forwarded;
        this.replied = replied;
        this.seen = seen;
        this.selected = false;
        this.hasAttachments = hasAttachments;
        this.size = size;
        this.body = body;
        // Both arrays are stored by reference, so later changes through the caller's array show up
        // here too.
        this.attachmentNames = attachmentNames;
        this.attachmentIds = attachmentIds;

        // Null text fields get placeholder strings, so right after construction date, subject,
        // sender, recipient and body are never null; attachmentNames and attachmentIds get no such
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
