/*
 * Russian message templates for errors in the identity-service login flow. Each method's {n}
 * placeholders line up with its parameters in declaration order. The other classes call them
 * through the shared MESSAGES instance to build EsiaException texts.
 */
package com.e1c.g5rt.server.authmanager.esia;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

import java.util.List;

@Localizable
public interface IMessageList {
	/**
	 * Single shared instance, statically imported by EsiaCommunicator, EsiaTokenParser and
	 * EsiaUserInfoValidator.
	 */
	public static IMessageList MESSAGES = LocalizableFactory.create(IMessageList.class);

	@RuString(
	        "Ошибка в данных пользователя, поле '{0}' не может быть пустым, так как это один из методов идентификации.")
	String field_connot_be_empty(final String fieldName);

	/**
	 * Placeholders follow the parameter order: email, telephone, SNILS, INN, then oid.
	 */
	@RuString("Ошибка: пользователь с email, телефоном, СНИЛС, ИНН, идентификатором в сервисе соответственно \"{0}\", \"{1}\", \"{2}\", \"{3}\", \"{4}\" не найден, создание пользователей при входе отключена.")
	String user_with_esia_account_not_found(final String email, final String telephone, final String snils,
	        final String inn, final String oid);

	@RuString("Ошибки в учетной записи пользователя ЕСИА: {0} ")
	String incorrect_user_esia_account(List<String> errors);

	@RuString("Ошибка во время взаимодействия с ЕСИА.")
	String esia_communication_error();

	@RuString("Ошибка во время взаимодействия с ЕСИА: \"{0}\".")
	String esia_communication_error_0(final String message);

	@RuString("Пользователь с id в ЕСИА \"{0}\" не подтвердил свою учетную запись в ЕСИА.")
	String esia_person_not_trusted(final String personId);

	@RuString("У пользователя с id в ЕСИА \"{0}\" не заполнен телефон или email")
	String esia_empty_contacts(final String personId);

	/**
	 * The validator passes the literal "email" or "phone" as the field.
	 */
	@RuString("У пользователя не подтвержден контакт \"{0}\" в ЕСИА.")
	String not_verified_contact(final String field);

	@RuString("Ошибка: не указаны методы идентификации аккаунта ЕСИА.")
	String esia_identification_methods_are_empty();
}
