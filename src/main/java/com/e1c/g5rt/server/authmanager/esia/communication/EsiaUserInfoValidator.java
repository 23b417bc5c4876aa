package com.e1c.g5rt.server.authmanager.esia.communication;

import static com.e1c.g5rt.server.authmanager.esia.IMessageList.MESSAGES;

import com.e1c.g5rt.server.authmanager.esia.communication.dto.EsiaContact;
import com.e1c.g5rt.server.authmanager.esia.system.EsiaScope;

import java.util.List;

import org.springframework.stereotype.Component;

@Component("AuthManager.Esia.EsiaUserInfoValidator")
final class EsiaUserInfoValidator {

	private static final String VERIFIED_STATUS = "VERIFIED";

	String validateEmail(final EsiaContact contacts, final List<EsiaScope> scopes) {
		if (EsiaContactType.EMAIL.getValue().equals(contacts.getType())) {
			if (!VERIFIED_STATUS.equals(contacts.getVerificationStatus()) && scopes.contains(EsiaScope.EMAIL)) {
				throw new EsiaException(MESSAGES.not_verified_contact("email"));
			}
			return contacts.getValue();
		} else {
			throw new IllegalStateException();
		}
	}

	String validatePhone(final EsiaContact contacts, final List<EsiaScope> scopes) {
		if (EsiaContactType.PHONE.getValue().equals(contacts.getType())) {
			if (!VERIFIED_STATUS.equals(contacts.getVerificationStatus()) && scopes.contains(EsiaScope.TELEPHONE)) {
				throw new EsiaException(MESSAGES.not_verified_contact("phone"));
			}
			return contacts.getValue();
		} else {
			throw new IllegalStateException();
		}
	}
}
