package de.mibetix.msq.mail;

import de.mibetix.msq.beans.MsqEmail;
import de.mibetix.msq.beans.MsqEmailAttachment;
import de.mibetix.msq.beans.MsqEmailRecipient;
import de.mibetix.msq.beans.MsqQueueEmail;

import java.io.IOException;
import java.util.Vector;

/**
 * Contract for delivering one queued message. MsqEmailMessage.poke treats a thrown IOException as
 * retry in 30 seconds and a null return as ending the current pass.
 */
public interface IMsqEmailMessageHandler
{

   /**
    * process the messages and return the message id
    * 
    * @param emq
    * @param emm
    * @param recipients
    * @param attachments
    * @return the message id
    * @throws IOException on errors that should cause a retry of the sending process
    */
   public abstract String processMsqEmailMessage(MsqQueueEmail emq, MsqEmail emm, Vector<MsqEmailRecipient> recipients, Vector<MsqEmailAttachment> attachments)
      throws IOException;

   /**
    * @return the destination this message is about to be sent to
    */
   public abstract String getDestination();

}
