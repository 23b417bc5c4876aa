/*
 * Checks one contact record from the service and returns its value. An unverified contact is
 * rejected only when the matching EMAIL or TELEPHONE scope was requested; otherwise its value is
 * returned as it is.
 */
package com.e1c.g5rt.server.authmanager.esia.communication;

import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;

import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaContact;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;

import java.util.List;

import org.springframework.stereotype.Component;

@Component("AuthManager.Esia.EsiaUserInfoValidator")
final class EsiaUserInfoValidator {

	/**
	 * Compared exactly, so a null or differently cased status counts as unverified.
	 */
	private static final String VERIFIED_STATUS = "VERIFIED";

	String validateEmail(final EsiaContact contact, final List<EsiaScope> scopes) {
		// The type is checked again: a contact of another type is a caller error and gets an
		// IllegalStateException without a message. authenticate dispatches by type first.
		if (EsiaContactType.EMAIL.getValue().equals(contact.getType())) {
			if (!VERIFIED_STATUS.equals(contact.getVerificationStatus()) && scopes.contains(EsiaScope.EMAIL)) {
				throw new EsiaException(MESSAGES.not_verified_contact("email"));
			}
			return contact.getValue();
		} else {
			throw new IllegalStateException();
		}
	}

	String validatePhone(final EsiaContact contact, final List<EsiaScope> scopes) {
		if (EsiaContactType.PHONE.getValue().equals(contact.getType())) {
			// Example: status NOT_VERIFIED with scopes [CONTACTS] returns the number, while with
			// [CONTACTS, TELEPHONE] it throws.
			if (!VERIFIED_STATUS.equals(contact.getVerificationStatus()) && scopes.contains(EsiaScope.TELEPHONE)) {
				throw new EsiaException(MESSAGES.not_verified_contact("phone"));
			}
			return contact.getValue();
		} else {
			throw new IllegalStateException();
		}
	}
}
