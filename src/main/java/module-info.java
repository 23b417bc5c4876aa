/**
 * Module descriptor that exports three packages only to the webapp module. It opens the
 * communication, system and dto packages for reflection, so Spring can build the beans and Jackson
 * can bind the DTOs.
 */
module com.e1c.g5rt.server.authmanager.esia {
    // Transitive, so modules that read this one also see the API types in its public signatures,
    // such as IUser in EsiaAuthService.
    requires transitive com.e1c.annotations;
    requires transitive com.e1c.g5rt.usermanager.api;
    requires com.e1c.g5rt.utils.common;
    requires spring.beans;
    requires spring.context;
    requires spring.core;
    requires spring.web;
    requires spring.webflux;
    requires com.google.common;
    requires org.slf4j;
    requires com.fasterxml.jackson.annotation;
    requires com.fasterxml.jackson.databind;
    requires reactor.core;
    requires org.reactivestreams;
    exports com.e1c.g5rt.server.authmanager.esia to com.e1c.g5rt.server.authmanager.webapp;
    exports com.e1c.g5rt.server.authmanager.esia.communication to com.e1c.g5rt.server.authmanager.webapp;
    exports com.e1c.g5rt.server.authmanager.esia.system to com.e1c.g5rt.server.authmanager.webapp;
    // Opening lets Spring create package-private classes, such as EsiaCommunicator, through their
    // non-public constructors.
    opens com.e1c.g5rt.server.authmanager.esia.communication to spring.beans, spring.context, spring.core, com.e1c.chassis.app.lifecycle;
    opens com.e1c.g5rt.server.authmanager.esia.system to spring.beans, spring.context, spring.core, com.e1c.chassis.app.lifecycle;
    // Jackson needs reflective access here to bind the token, person and contact DTOs.
    opens com.e1c.g5rt.server.authmanager.esia.communication.dto to spring.beans, spring.context, spring.core, com.fasterxml.jackson.databind;
}
