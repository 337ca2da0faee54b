package app.coroutines

object CoroutineDispatchers {

  /**
   * Created once, when this object is first accessed.
   */
  @JvmStatic
  val defaultDispatcher = DefaultDispatcherFactory.create()

  private val mainDispatcher = MainDispatcherHolder.dispatcher

  @JvmStatic
  val ioDispatcher = kotlinx.coroutines.scheduling.b_2.v.K0()

  @JvmStatic
  val exceptionHandler
    get() = kotlinx.coroutines.internal.o_2.c
}
