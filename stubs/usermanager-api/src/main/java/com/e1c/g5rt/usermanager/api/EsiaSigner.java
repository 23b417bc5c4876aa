// Stand-in for the user manager's ESIA security service: signs with an RSA key pair made when it starts.
package com.e1c.g5rt.usermanager.api;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.UUID;

public final class EsiaSigner implements IUserManagerEsiaSecurityServiceFacade {

	private final KeyPair keyPair;

	public EsiaSigner() throws GeneralSecurityException {
		final var generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
	}

	public PublicKey publicKey() {
		return keyPair.getPublic();
	}

	@Override
	public byte[] sign(final UUID userListId, final String accountServiceType, final byte[] data) {
		try {
			final var signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(data);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
