/*
 * Empty implementation, which compiles only because nothing inherited is abstract.
 */
package com.zalmebex.ndrcsharebook.mvp.model

class SpeechSearchModelImpl: SpeechSearchModel
