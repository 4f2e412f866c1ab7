/*
 * Immutable snapshot of one customer's data: two identifiers, names, birthdate, an accepted
 * string, status flags, a comment, a title, group and salutation numbers, and email and mobile.
 * All fields are final and protected and no getters are declared, so only code in this package or
 * in subclasses reads them.
 */
package de.mibetix.caldas.crs;

import java.util.Date;

public class CalCustomer {
    /**
     * There are two identifiers: id is a string, while customerId is an integer number.
     */
    protected final String id;
    protected final Integer customerId;

    protected final String firstName;

    protected final String lastName;

    protected final Date birthdate;

    protected final String accepted;

    protected final Boolean isRegular;

    protected final Boolean isNew;

    protected final Boolean isArchived;

    protected final String commentTxt;

    protected final String title;

    protected final Integer groupNo;

    protected final Integer salutationNo;

    protected final String email;

    protected final String mobile;

    /**
     * Several parameter names differ from the fields they fill: customerSteady becomes isRegular,
     * and the customer-prefixed names drop the prefix. Each argument is stored as given, with no
     * null checks.
     */
    public CalCustomer(final String id, final Integer customerId, final String customerFirstName,
            final String customerLastName, final Date customerBirthdate, final String accepted,
            final Boolean customerSteady, final Boolean customerNew, final Boolean customerArchived,
            final String customerCommentTxt, final Integer groupNo, final String title, final Integer salutationNo,
            String email, String mobile) {
        super();
        this.id = id;
        this.customerId = customerId;
        this.firstName = customerFirstName;
        this.lastName = customerLastName;
        this.birthdate = customerBirthdate;
        this.accepted = accepted;
        this.isRegular = customerSteady;
        this.isNew = customerNew;
        this.isArchived = customerArchived;
        this.commentTxt = customerCommentTxt;
        this.groupNo = groupNo;
        this.title = title;
        this.email = email;
        this.salutationNo = salutationNo;
        this.mobile = mobile;
    }

}
