package com.drarotro.easycapture.core.actors.messages;

/**
 * Marque utilisé par la MailBox prioritaire pour savoir que c'est lui même qui gère cette spécificité
 * <p>
 * si on utilise le balanceur de MailBox et pas l'interface pour transformer ses messages en prioritaire
 */
public interface ICaptureQueuSemantic {

}
