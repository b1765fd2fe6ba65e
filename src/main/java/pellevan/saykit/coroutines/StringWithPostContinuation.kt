package pellevan.saykit.coroutines
